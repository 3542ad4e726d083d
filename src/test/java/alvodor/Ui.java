/*
 * Helpers that every UI test goes through. until polls a condition on the calling thread, edt runs
 * code on the Swing thread and returns its result, and window and message wait for a showing
 * window or message box. Polls last about ten seconds and end in a JUnit failure. edt uses
 * invokeAndWait, so it must not be called from the Swing thread itself.
 */
package alvodor;

import static org.junit.Assert.fail;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the windows as a user would: on the Swing thread, waiting for what appears. */
class Ui {
    static void until(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give about ten seconds. The condition is tested before the first
        // sleep, so one that is already true returns at once.
        for (int n = 0; n < 200; n++) {
            if (done.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static <T> T edt(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception ex) {
                // The exception is wrapped because a Runnable cannot throw a checked one;
                // invokeAndWait rethrows it inside an InvocationTargetException.
                throw new RuntimeException(ex);
            }
        });
        // The cast is unchecked, so a wrong T fails with ClassCastException only where the result
        // is used.
        return (T)r[0];
    }

    /** The main window, connected to the stand-in as the connect dialog leaves it. */
    static ClientFrame mainWindow(StandIn device) throws Exception {
        return edt(() -> {
            ClientFrame f = new ClientFrame();
            // Builds the frame and calls m_rfb.connect directly on the Swing thread, without the
            // server dialog.
            if (!ClientFrame.m_rfb.connect("localhost", device.port))
                fail("not connected");
            f.setVisible(true);
            return f;
        });
    }

    /** The showing window of that type, once one shows. */
    static <T extends Window> T window(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        until(() -> {
            for (Window w : Window.getWindows()) {
                // When several windows of the type are showing, the last in getWindows order is
                // kept.
                if (type.isInstance(w) && w.isShowing())
                    found[0] = w;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** Waits for the next message box, closes it with its first button, and gives its text. */
    static Future<String> message() {
        // Runs on the common fork-join pool, so the caller can trigger the box and then wait on
        // get.
        return CompletableFuture.supplyAsync(() -> {
            try {
                JOptionPane[] pane = new JOptionPane[1];
                until(() -> {
                    for (Window w : Window.getWindows()) {
                        // A message box is recognised as a showing JDialog whose content pane
                        // starts with a JOptionPane.
                        if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponentCount() > 0
                                && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
                            pane[0] = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
                    }
                    return pane[0] != null;
                });
                // Setting the value closes a dialog that JOptionPane built, because its value
                // listener hides it. OK_OPTION is used when there are no custom options, and the
                // first option otherwise.
                SwingUtilities.invokeAndWait(() -> pane[0].setValue(
                        pane[0].getOptions() == null ? JOptionPane.OK_OPTION : pane[0].getOptions()[0]));
                return String.valueOf(pane[0].getMessage());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }
}

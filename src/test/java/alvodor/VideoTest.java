/*
 * Drives the Video Settings dialog, COptionVideo. Each test starts its own StandInDevice and a
 * connected main window, then checks the device's printed lines for what the client sent. One test
 * drags a curve point, resets it, stores it and reopens the dialog to find it kept, then runs Auto
 * Sync. The other uses a 16-bit device with no picture, where the reset curve has 32 entries and
 * Auto Sync fails. Buttons are taken by content-pane index: 1 resets, 2 starts Auto Sync, 3 stores
 * and closes.
 */
package alvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Video Settings against stand-ins with and without a picture. */
public class VideoTest {
    private static COptionVideo open(ClientFrame frm) throws Exception {
        SwingUtilities.invokeLater(frm.m_btnVideo::doClick);
        return Ui.window(COptionVideo.class);
    }

    private static void mouse(CurvesGUI gui, int id, int x, int y) {
        // The event is dispatched straight to the component, so it is handled at once and must be
        // sent on the Swing thread; every call here sits inside Ui.edt.
        gui.dispatchEvent(new MouseEvent(gui, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private static JButton button(COptionVideo dlg, int n) {
        return (JButton)dlg.getContentPane().getComponent(n);
    }

    private static int[] table(String line) {
        // Keeps what follows the first colon and space, so user1 curve (3): 0 1 2 gives 0, 1, 2.
        String[] v = line.substring(line.indexOf(": ") + 2).split(" ");
        int[] t = new int[v.length];
        for (int n = 0; n < v.length; n++)
            t[n] = Integer.parseInt(v[n]);
        return t;
    }

    @Test
    public void draggedCurveGoesToTheDeviceResetsAndIsKeptForTheNextOpening() throws Exception {
        try (StandIn device = new StandIn("1024x768x24")) {
            ClientFrame frm = Ui.mainWindow(device);
            COptionVideo dlg = open(frm);
            CurvesGUI gui = dlg.m_curves;
            Ui.edt(() -> {
                // The press at (138, 127) lands on the straight line at input 128. Dragging to y
                // 55 makes output 255 - 55 = 200, which fits an x offset of 10 and y counted down
                // from 255.
                mouse(gui, MouseEvent.MOUSE_PRESSED, 138, 127);
                mouse(gui, MouseEvent.MOUSE_DRAGGED, 138, 55);
                mouse(gui, MouseEvent.MOUSE_RELEASED, 138, 55);
                return null;
            });
            // The release sends the whole 256-entry table, which the device prints.
            int[] t = table(device.expect("curve (256)"));
            assertEquals(256, t.length);
            assertEquals(200, t[128]);
            // Neighbouring inputs rise too, while the ends stay at 0 and 255.
            assertTrue(t[100] > 100 && t[160] > 160 && t[0] == 0 && t[255] == 255);
            assertEquals(200, (int)gui.getCurvesObject().getCurvesTable(0)[128]);

            // Reset sends the identity table at once.
            Ui.edt(() -> { button(dlg, 1).doClick(); return null; });
            t = table(device.expect("curve (256)"));
            for (int n = 0; n < 256; n++)
                assertEquals(n, t[n]);

            // The point is set again before closing, so the stored curve has 200 at 128.
            Ui.edt(() -> {
                mouse(gui, MouseEvent.MOUSE_PRESSED, 138, 55);
                mouse(gui, MouseEvent.MOUSE_RELEASED, 138, 55);
                button(dlg, 3).doClick();
                return null;
            });
            device.expect("curve setting finished: true");
            assertFalse(dlg.isShowing());
            COptionVideo again = open(frm);
            assertEquals(200, (int)again.m_curves.getCurvesObject().getCurvesTable(0)[128]);
            // After reopening, the point is back in slot 128 / 16 = 8.
            assertEquals(128, again.m_curves.getCurvesObject().getPointsTable(0)[8][0]);

            Ui.edt(() -> { button(again, 2).doClick(); return null; });
            // With a picture, the device answers Auto Sync; the client then clears
            // ClientFrame.theAutoSync and the dialog stays open.
            device.expect("auto sync: done");
            Ui.until(() -> ClientFrame.theAutoSync == null);
            assertTrue(again.isShowing());
            Ui.edt(() -> { button(again, 3).doClick(); return null; });
        }
    }

    @Test
    public void reducedColourSendsThirtyTwoEntriesAndNoPictureFailsTheSync() throws Exception {
        // 0x0 gives width and height 0, so the device sends 16 bits per pixel and never answers
        // Auto Sync.
        try (StandIn device = new StandIn("0x0x16")) {
            COptionVideo dlg = open(Ui.mainWindow(device));
            Ui.edt(() -> { button(dlg, 1).doClick(); return null; });
            // At this depth the reset curve is the reduced one: 32 entries from 0 to 31.
            int[] t = table(device.expect("curve (32)"));
            assertEquals(32, t.length);
            for (int n = 0; n < 32; n++)
                assertEquals(n, t[n]);

            // The watcher starts before the click so it catches the failure box, while CAutoSync
            // shows as a waiting window.
            Future<String> msg = Ui.message();
            SwingUtilities.invokeLater(button(dlg, 2)::doClick);
            CAutoSync wait = Ui.window(CAutoSync.class);
            device.expect("no video signal");
            // The device sends nothing back, so the failure comes from the client alone and must
            // arrive within the watcher's ten seconds.
            assertEquals("Sync failed !", msg.get());
            Ui.until(() -> !wait.isShowing() && ClientFrame.theAutoSync == null);
        }
    }
}

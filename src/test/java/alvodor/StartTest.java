/*
 * Runs ClientFrame.main on its own thread, as the program starts, and works the server dialog it
 * shows. One test stores a server and port through ClientFrame.m_opt and then cancels. The other
 * makes a refused connection, then connects to a fresh StandInDevice and checks the main window.
 * Both leave the static ClientFrame.m_opt and m_rfb behind for whatever runs next.
 */
package alvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Future;

import org.junit.Test;

public class StartTest {
    private static Thread start() {
        // The separate thread leaves the test thread free to drive the dialog that main opens.
        Thread t = new Thread(() -> ClientFrame.main(new String[0]));
        t.start();
        return t;
    }

    @Test
    public void cancelEndsTheProgramAfterShowingTheSavedServer() throws Exception {
        ClientFrame.m_opt.saveServer("kvm.example");
        ClientFrame.m_opt.savePort("5999");
        Thread main = start();
        CServerDlg dlg = Ui.window(CServerDlg.class);
        assertEquals("kvm.example", dlg.serverField.getText());
        assertEquals("5999", dlg.portField.getText());
        // Component 2 is taken to be Cancel; after it, main must end within 5 s and both the
        // dialog and the main frame must be disposed.
        Ui.edt(() -> { ((javax.swing.JButton)dlg.getContentPane().getComponent(2)).doClick(); return null; });
        main.join(5000);
        assertFalse(main.isAlive());
        assertFalse(dlg.isDisplayable());
        assertFalse(ClientFrame.m_rfb.m_frm.isDisplayable());
    }

    @Test
    public void connectRefusedKeepsTheDialogThenConnectOpensTheMainWindow() throws Exception {
        try (StandIn device = new StandIn("1024x768x24")) {
            Thread main = start();
            CServerDlg dlg = Ui.window(CServerDlg.class);
            // Binding port 0 and closing at once gives a port with nothing listening, so the
            // connect is refused.
            java.net.ServerSocket free = new java.net.ServerSocket(0);
            int closedPort = free.getLocalPort();
            free.close();
            Future<String> msg = Ui.message();
            Ui.edt(() -> {
                dlg.serverField.setText("localhost");
                dlg.portField.setText("" + closedPort);
                dlg.getRootPane().getDefaultButton().doClick();
                return null;
            });
            assertTrue(msg.get().contains("Connection refused"));
            // The dialog stays up after the refusal so another address can be tried.
            assertTrue(dlg.isShowing());

            Ui.edt(() -> {
                dlg.portField.setText("" + device.port);
                dlg.getRootPane().getDefaultButton().doClick();
                return null;
            });
            main.join(5000);
            ClientFrame frm = ClientFrame.m_rfb.m_frm;
            Ui.until(frm::isShowing);
            // Each StandInDevice numbers clients from 1, so the first client of this fresh process
            // is user1.
            device.expect("user1 joined");
            // staticText is private to CToolbar, so it is read by reflection; it shows the width
            // and height from the handshake.
            java.lang.reflect.Field band = CToolbar.class.getDeclaredField("staticText");
            band.setAccessible(true);
            assertEquals("1024x768", band.get(frm.m_toolbar));
            assertEquals("StandInDevice", frm.getTitle());
            // The port that worked is saved.
            assertEquals("" + device.port, ClientFrame.m_opt.loadPort());
        }
    }
}

/*
 * Exercises the main window's toolbar dialogs against one StandInDevice process that every test in
 * the class shares. connect starts that process and opens a connected ClientFrame once. Each test
 * clicks a toolbar button by index, waits for the dialog with Ui.window, drives it on the Swing
 * thread, and hides or disposes it at the end so the next test's Ui.window does not pick up a
 * leftover showing dialog. Message boxes are caught with Ui.message, started just before the click
 * that raises them so it is already polling when the box appears.
 */
package alvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window's parts, connected to the stand-in as the start leaves it. */
public class MainWindowTest {
    /**
     * Both fields are static so the single connection made in connect serves all the tests; none
     * of them reconnects.
     */
    static StandIn device;
    static ClientFrame frm;

    @BeforeClass
    public static void connect() throws Exception {
        device = new StandIn("1024x768x24");
        frm = Ui.mainWindow(device);
        // Waits until the client's m_iCard.m_os holds two entries, matching the two stations the
        // port tree below expects (Station[01], Station[02]); until fails after about ten seconds.
        Ui.until(() -> ClientFrame.m_rfb.m_iCard.m_os.length == 2);
    }

    @AfterClass
    public static void stop() {
        device.close();
    }

    /**
     * Clicks through invokeLater, not Ui.edt, so the test thread goes on even when the click's
     * handler does not return while its dialog is showing. The index picks an entry of
     * frm.m_buttons as the tests use them: 2 port attributes, 3 hotkeys, 4 serial number, 5 about.
     */
    private static void click(int action) {
        SwingUtilities.invokeLater(frm.m_buttons[action]::doClick);
    }

    /**
     * Renders one tree row through the tree's own cell renderer and returns the trimmed texts of
     * its first three JLabels plus the panel's background as a string. selected and hasFocus are
     * passed as false, so any highlight seen here comes from the dialog's own state, not from
     * those flags.
     */
    private static String[] row(CAttributeDlg dlg, int row) throws Exception {
        return Ui.edt(() -> {
            Object node = dlg.m_tree.getPathForRow(row).getLastPathComponent();
            JPanel p = (JPanel)dlg.m_tree.getCellRenderer().getTreeCellRendererComponent(dlg.m_tree, node, false, true, false, row, false);
            return new String[] { ((JLabel)p.getComponent(0)).getText().trim(), ((JLabel)p.getComponent(1)).getText().trim(),
                                  ((JLabel)p.getComponent(2)).getText().trim(), String.valueOf(p.getBackground()) };
        });
    }

    @Test
    public void portAttributesShowTheDevicesPortsAndHighlightTheClickedRow() throws Exception {
        click(2);
        CAttributeDlg dlg = Ui.window(CAttributeDlg.class);
        // Eight rows fit two stations with three ports each: row 0 is Station[01], rows 1 to 3 its
        // ports, row 4 Station[02] and rows 5 to 7 its ports.
        assertEquals(8, dlg.m_tree.getRowCount());
        assertEquals("Station[01]", row(dlg, 0)[0]);
        assertEquals("Station[02]", row(dlg, 4)[0]);
        // The three labels are joined by spaces; row 7 is station 02, port 03, and only the first
        // 18 characters are compared, so the rest of the text does not matter.
        assertEquals("02-03 Win Test-Rig", String.join(" ", row(dlg, 7)).substring(0, 18));
        Ui.edt(() -> { dlg.m_tree.setSelectionRow(2); return null; });
        // Row 2 is the second port under Station[01] and its node holds port 1, so the node
        // numbers ports from zero while the labels count from one.
        assertEquals(1, ((iCardTreeNode)dlg.m_current_node.getUserObject()).port);
        // Blue marks the clicked row even though row renders it unselected, and the next row must
        // not be blue.
        assertEquals(String.valueOf(Color.BLUE), row(dlg, 2)[3]);
        assertFalse(String.valueOf(Color.BLUE).equals(row(dlg, 3)[3]));
        Ui.edt(() -> { dlg.setVisible(false); return null; });
    }

    /** Ctrl+Alt+F5 pressed in the focused window, through the event queue. */
    private static void pressCtrlAltF5() throws Exception {
        // The focus owner is read on the Swing thread and receives the posted event. If nothing
        // has focus the owner is null and the KeyEvent constructor throws, which is why callers
        // first wait for a focused field or an active window.
        java.awt.Component owner = Ui.edt(() -> java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        // Posting to the system event queue, rather than calling dispatchEvent, sends the key
        // through the focus manager and key bindings as a real key press would go.
        java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    public void hotkeySetupStoresAKeyRefusesItTwiceAndTheKeyOpensItsPart() throws Exception {
        click(3);
        CHotkeyDlg dlg = Ui.window(CHotkeyDlg.class);
        JButtonRow buttons = new JButtonRow(dlg);
        // Selecting row 4 and pressing Start moves focus to captureField, which takes the next
        // key.
        Ui.edt(() -> { dlg.table.setRowSelectionInterval(4, 4); buttons.start.doClick(); return null; });
        Ui.until(dlg.captureField::isFocusOwner);
        pressCtrlAltF5();
        // m_nKey turns non-zero once the capture field has taken the key; Set is clicked only
        // after that.
        Ui.until(() -> dlg.m_nKey != 0);
        Ui.edt(() -> { buttons.set.doClick(); return null; });
        assertEquals("Ctrl+Alt+F5", dlg.table.getValueAt(4, 1));

        Ui.edt(() -> { dlg.table.setRowSelectionInterval(5, 5); buttons.start.doClick(); return null; });
        Ui.until(dlg.captureField::isFocusOwner);
        pressCtrlAltF5();
        Ui.until(() -> dlg.m_nKey != 0);
        // Set is clicked with invokeLater so the test thread is free to wait on msg while the box
        // is up.
        Future<String> msg = Ui.message();
        SwingUtilities.invokeLater(buttons.set::doClick);
        assertEquals("Duplicate Hotkey, Please try again", msg.get());
        // Row 5 stays empty because the same Ctrl+Alt+F5 already belongs to row 4.
        assertEquals("", Ui.edt(() -> dlg.table.getValueAt(5, 1)));
        Ui.edt(() -> { buttons.close.doClick(); return null; });

        Ui.until(() -> !dlg.isShowing());
        java.awt.Point band = Ui.edt(frm.m_toolbar::getLocationOnScreen);
        // Each round clicks at 400 by 35 pixels from the toolbar's top-left corner, waits 200 ms,
        // and calls toFront and requestFocus if frm is still not active; until repeats rounds for
        // about ten seconds.
        java.awt.Robot robot = new java.awt.Robot();
        robot.mouseMove(band.x + 400, band.y + 35);
        Ui.until(() -> {  // a click on the band activates the window, once the dialog has gone
            robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
            robot.delay(200);
            if (!frm.isActive())
                SwingUtilities.invokeLater(() -> { frm.toFront(); frm.requestFocus(); });
            return frm.isActive();
        });
        pressCtrlAltF5();
        // The key stored for row 4 now opens the serial number dialog from the main window, which
        // shows the hotkey was kept after Close.
        CSNDlg sn = Ui.window(CSNDlg.class);
        Ui.edt(() -> { sn.setVisible(false); return null; });
    }

    /** The Start, Set and Close buttons of the hotkey dialog, by their captions. */
    static class JButtonRow {
        javax.swing.JButton start, set, close;

        /**
         * Looks only at direct children of the content pane, so a button nested in a panel is not
         * found and its field stays null; when two buttons share a caption, the later one wins.
         */
        JButtonRow(CHotkeyDlg dlg) {
            for (java.awt.Component c : dlg.getContentPane().getComponents()) {
                if (c instanceof javax.swing.JButton) {
                    javax.swing.JButton b = (javax.swing.JButton)c;
                    if (b.getText().equals("Start")) start = b;
                    if (b.getText().equals("Set")) set = b;
                    if (b.getText().equals("Close")) close = b;
                }
            }
        }
    }

    @Test
    public void serialNumberRefusesAWrongOrEmptySerial() throws Exception {
        click(4);
        CSNDlg dlg = Ui.window(CSNDlg.class);
        // The OK button is taken to be the content pane's first child.
        javax.swing.JButton ok = (javax.swing.JButton)dlg.getContentPane().getComponent(0);
        // There are two cases, six lowercase letters and an empty first field, each with the other
        // three fields filled.
        for (String field : new String[] { "abcdef", "" }) {
            Future<String> msg = Ui.message();
            SwingUtilities.invokeLater(() -> {
                dlg.field1.setText(field);
                dlg.field2.setText("FGHIJ");
                dlg.field3.setText("KLMNO");
                dlg.field4.setText("PQRST");
                ok.doClick();
            });
            assertTrue(msg.get().startsWith("The serial number is incorrect"));
            assertTrue(dlg.m_bCancel);
            // The test expects ABCDE after abcdef, that is, upper-cased and five long, and an
            // empty field in the empty case.
            assertEquals(field.isEmpty() ? "" : "ABCDE", dlg.field1.getText());
        }
        // Neither refusal may store a serial under sn in the user preferences node of COption's
        // package.
        assertNull(Preferences.userNodeForPackage(COption.class).get("sn", null));
        Ui.edt(() -> { dlg.setVisible(false); return null; });
    }

    @Test
    public void aboutShowsTheDeviceAndVersionAndOkCloses() throws Exception {
        click(5);
        CAboutDialog dlg = Ui.window(CAboutDialog.class);
        // The title and the first label carry the name that StandInDevice sends in its handshake.
        assertEquals("StandInDevice", dlg.getTitle());
        assertEquals("StandInDevice Version 1.4.131", ((JLabel)dlg.getComponent(0)).getText());
        // Component 3 is taken to be OK; after its click the dialog is no longer displayable, so
        // it was disposed, not just hidden.
        Ui.edt(() -> { ((javax.swing.JButton)dlg.getComponent(3)).doClick(); return null; });
        assertFalse(dlg.isDisplayable());
    }
}

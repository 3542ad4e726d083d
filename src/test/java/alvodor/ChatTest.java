/*
 * Tests the message board and occupation with three users on one StandIn device. user1 is the main
 * window's client, driven through the board's controls on the Swing thread. user2 and user3 are
 * extra clients that send raw commands through a(). The device's log lines, read with expect,
 * confirm what reached it. The Ui.until waits watch state that the readers change on the Swing
 * thread. All the tests share the static setup built once in connect.
 */
package alvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Future;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The message board and occupation: user 1 in the main window, users 2 and 3 as further clients. */
public class ChatTest {
    static StandIn device;
    static ClientFrame frm;
    static CRfbClient user2 = new CRfbClient(), user3 = new CRfbClient();
    static CChatFrame board;
    static JList list;
    static JTextArea input;
    static JButton send;

    @BeforeClass
    public static void connect() throws Exception {
        device = new StandIn("1024x768x24");
        frm = Ui.mainWindow(device);
        device.expect("user1 joined");
        assertTrue(user2.connect("localhost", device.port));
        device.expect("user2 joined");
        assertTrue(user3.connect("localhost", device.port));
        // Four entries means All Users plus the three connected users.
        Ui.until(() -> ClientFrame.m_rfb.c.size() == 4);
        // Clicking button 1 (Message Board) on the Swing thread opens the board and returns it.
        board = Ui.edt(() -> { frm.m_buttons[1].doClick(); return frm.m_chat; });
        find(board.getContentPane());
    }

    @AfterClass
    public static void stop() {
        device.close();
    }

    /**
     * Searches the whole component tree. The editable text area is the input field, which tells it
     * apart from the board's display, and the Send button is found by its caption.
     */
    private static void find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JList)
                list = (JList)child;
            if (child instanceof JTextArea && ((JTextArea)child).isEditable())
                input = (JTextArea)child;
            if (child instanceof JButton && "Send".equals(((JButton)child).getText()))
                send = (JButton)child;
            if (child instanceof Container)
                find((Container)child);
        }
    }

    /**
     * The document is read on the Swing thread because the readers insert text there.
     */
    private static String text(CRfbClient client) throws Exception {
        return Ui.edt(() -> client.m_doc.getText(0, client.m_doc.getLength()));
    }

    /**
     * Selecting the user, setting the text and clicking Send all happen in one pass on the Swing
     * thread, so nothing can run between them.
     */
    private static void sendTo(int index, String msg) throws Exception {
        Ui.edt(() -> {
            list.setSelectedIndex(index);
            input.setText(msg);
            send.doClick();
            return null;
        });
    }

    /**
     * Keeps only the file name of the icon's description, for example kvmlock.gif.
     */
    private static String icon(JButton b) {
        return ((ImageIcon)b.getIcon()).getDescription().replaceAll(".*/", "");
    }

    @Test
    public void messagesReachTheSelectedUsersOnlyAndBadInputIsRefused() throws Exception {
        assertEquals("[All Users, user1, user2, user3]", Ui.edt(() -> {
            String s = "[";
            for (int n = 0; n < list.getModel().getSize(); n++)
                s += (n == 0 ? "" : ", ") + ((CUserInfo)list.getModel().getElementAt(n)).m_sName.trim();
            return s + "]";
        }));
        String before1 = text(ClientFrame.m_rfb), before3 = text(user3);
        // Index 2 in [All Users, user1, user2, user3] is user2, which the device logs as target
        // [2].
        sendTo(2, "hello");
        device.expect("user1 message to [2]: hello");
        sendTo(0, "all\nyou");
        // The device log shows only the first line of a multi-line message.
        device.expect("user1 message to [255]: all");
        Ui.until(() -> user3.m_doc.getLength() > before3.length());
        assertEquals("user1\n  all\n  you\n", text(user3).substring(before3.length()));
        assertTrue(text(user2).endsWith("user1\n  hello\nuser1\n  all\n  you\n"));
        // user1 sees its own messages. The first adds 14 characters ("user1\n  hello\n"), so
        // waiting for more than 20 means the second has also arrived, for 32 in total.
        Ui.until(() -> ClientFrame.m_rfb.m_doc.getLength() > before1.length() + 20);
        assertEquals("user1\n  hello\nuser1\n  all\n  you\n", text(ClientFrame.m_rfb).substring(before1.length()));

        Future<String> msg = Ui.message();
        // An empty text is refused with a message box instead of being sent.
        SwingUtilities.invokeLater(() -> { list.setSelectedIndex(1); input.setText(""); send.doClick(); });
        assertEquals("Please input message with length from 1 to 512 characters.", msg.get());
        msg = Ui.message();
        SwingUtilities.invokeLater(() -> { list.clearSelection(); input.setText("x"); send.doClick(); });
        assertEquals("Please select user", msg.get());
    }

    @Test
    public void chatOffStopsMessagesToThatUserAndTheIconFollows() throws Exception {
        Ui.edt(() -> { board.m_btnEnable.doClick(); return null; });
        device.expect("user1 chat off");
        Ui.until(() -> icon(board.m_btnEnable).equals("nochaten.gif"));
        String before1 = text(ClientFrame.m_rfb), before3 = text(user3);
        // user3 receiving this message shows it has been handled, so user1's unchanged text proves
        // that chat off held it back.
        user2.a(0, new byte[] { (byte)0xFF }, 1, "  quiet\r\n");
        Ui.until(() -> user3.m_doc.getLength() > before3.length());
        assertEquals(before1, text(ClientFrame.m_rfb));

        // Chat is turned on again so the later tests start from the same state.
        Ui.edt(() -> { board.m_btnEnable.doClick(); return null; });
        device.expect("user1 chat on");
        Ui.until(() -> icon(board.m_btnEnable).equals("chaten.gif"));
        user2.a(0, new byte[] { (byte)0xFF }, 1, "  loud\r\n");
        Ui.until(() -> ClientFrame.m_rfb.m_doc.getLength() > before1.length());
        // The carriage return sent by user2 is removed when the text is stored.
        assertEquals("user2\n  loud\n", text(ClientFrame.m_rfb).substring(before1.length()));
    }

    @Test
    public void occupyingLocksTheOthersOutUntilReleased() throws Exception {
        // Command 3 lets user2 occupy keyboard, mouse and video; user1 then sees it held by
        // another user, and both lock buttons are disabled.
        user2.a(3, new byte[] { (byte)0xFF }, 1, "");
        Ui.until(() -> user2.h && ClientFrame.m_rfb.isKVMOccupied() == 1);
        Ui.until(() -> !board.m_btnKVMLock.isEnabled() && !board.m_btnKMLock.isEnabled());
        user2.a(4, new byte[] { (byte)0xFF }, 1, "");
        // Command 4 releases the hold, and both buttons are enabled again.
        Ui.until(() -> board.m_btnKVMLock.isEnabled() && board.m_btnKMLock.isEnabled() && user2.isKVMOccupied() == 0);

        Ui.edt(() -> { board.m_btnKVMLock.doClick(); return null; });
        device.expect("user1 occupies keyboard/mouse/video");
        // While user1 holds keyboard, mouse and video, its own button shows the unlock icon and
        // the keyboard-mouse button is disabled.
        Ui.until(() -> icon(board.m_btnKVMLock).equals("kvmunlock.gif") && !board.m_btnKMLock.isEnabled());
        Ui.until(() -> user2.isKVMOccupied() == 1);
        Ui.edt(() -> { board.m_btnKVMLock.doClick(); return null; });
        Ui.until(() -> icon(board.m_btnKVMLock).equals("kvmlock.gif") && board.m_btnKMLock.isEnabled());

        Ui.edt(() -> { board.m_btnKMLock.doClick(); return null; });
        Ui.until(() -> ClientFrame.m_rfb.i && icon(board.m_btnKMLock).equals("kmunlock.gif") && !board.m_btnKVMLock.isEnabled());
        // Command 5 from user2 is refused because user1 already holds keyboard and mouse.
        user2.a(5, new byte[] { (byte)0xFF }, 1, "");
        device.expect("user2 may not occupy keyboard/mouse: held by user1");
        Ui.edt(() -> { board.m_btnKMLock.doClick(); return null; });
        device.expect("user1 releases keyboard/mouse");
        Ui.until(() -> user2.isKVMOccupied() == 0 && ClientFrame.m_rfb.isKVMOccupied() == 0);
        // After the release, i is false again because the holder is back to 0.
        assertFalse(ClientFrame.m_rfb.i);
    }
}

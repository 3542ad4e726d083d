/*
 * Starts the client and holds the state that every window shares. main builds the main window but
 * keeps it hidden, runs the modal server dialog, and then either disposes the window on cancel or
 * shows it titled with the device name. Each toolbar button opens its action through open. A key
 * dispatcher turns a matching hotkey into a click on the same button, so both paths behave alike.
 */
package alvodor;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The start and the main window: a toolbar of six buttons, one for each action of CHotkey, above
 * the black status band.
 */
public class ClientFrame extends JFrame {
    /**
     * One connection serves the whole program; the constructor points its m_frm at this window so
     * the reader can update the toolbar and the message board.
     */
    public static CRfbClient m_rfb = new CRfbClient();
    public static ResourceBundle m_map = ResourceBundle.getBundle("res.lang");
    public static COption m_opt = new COption();
    public static boolean m_bAP;
    /**
     * COptionVideo sets this while it waits for Auto Sync, and the reader hides it and clears it
     * when the device reports that sync is done.
     */
    public static CAutoSync theAutoSync;

    public CAttributeDlg m_AttributeDlg;
    public CChatFrame m_chat;
    public JButton m_btnVideo;
    public CKeyboard m_kbd;
    public CToolbar m_toolbar;
    public JButton[] m_buttons = new JButton[CHotkey.g_hotkey.GetKeyCount()];

    public ClientFrame() {
        // No device name is known yet at this point, so main sets the title again after
        // connecting.
        super(m_rfb.getDeviceMsg());
        m_rfb.m_frm = this;
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setResizable(false);

        m_toolbar = new CToolbar(m_rfb);
        for (int n = 0; n < m_buttons.length; n++) {
            final int action = n;
            m_buttons[n] = new JButton(m_map.getString(CHotkey.g_hotkey.GetActionName(n)));
            m_buttons[n].addActionListener(evt -> open(action));
            m_toolbar.add(m_buttons[n]);
            // Button n starts at x = 12 + 150n; for example, the sixth ends at 762 + 148 = 910,
            // which fits inside the preferred width of 14 + 150 × 6 = 914.
            m_buttons[n].setBounds(12 + 150 * n, 1, 148, 23);
        }
        m_btnVideo = m_buttons[0];
        m_toolbar.setPreferredSize(new Dimension(14 + 150 * m_buttons.length, 45));

        // ClientLayout sizes the window but places nothing, so the toolbar gets its bounds here.
        getContentPane().setLayout(new ClientLayout());
        getContentPane().add(m_toolbar);
        pack();
        m_toolbar.setBounds(0, 0, m_toolbar.getPreferredSize().width, 45);
        setLocationRelativeTo(null);

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this::hotkey);
    }

    /** Opens the part of an action, numbered as in CHotkey. */
    void open(int action) {
        Dialog dlg;
        // Modal dialogs block in setVisible and are disposed when they close. The message board is
        // created once and reused, so its state survives between openings.
        if (action == 0) {
            dlg = new COptionVideo(this);
        } else if (action == 1) {
            if (m_chat == null)
                m_chat = new CChatFrame(m_rfb.c, m_rfb.m_doc, m_rfb);
            m_chat.setVisible(true);
            m_toolbar.repaint();
            return;
        } else if (action == 2) {
            m_AttributeDlg = new CAttributeDlg(this);
            dlg = m_AttributeDlg;
        } else if (action == 3) {
            dlg = new CHotkeyDlg(this);
        } else if (action == 4) {
            dlg = new CSNDlg(this);
        } else {
            dlg = new CAboutDialog(this, true);
        }
        dlg.setVisible(true);
        dlg.dispose();
    }

    /** A key pressed in the active main window that matches an action's hotkey clicks its button. */
    private boolean hotkey(KeyEvent evt) {
        // Only key presses in the active main window count, and returning true consumes the key.
        if (evt.getID() != KeyEvent.KEY_PRESSED || !isActive())
            return false;
        int code = evt.getKeyCode();
        // The code is built the same way CHotkey stores it. For example, Ctrl+Alt+F5 gives 0x74 |
        // 0x2000000 | 0x4000000 = 0x6000074, and the first action whose code matches wins.
        if (evt.isControlDown())
            code |= 0x2000000;
        if (evt.isAltDown())
            code |= 0x4000000;
        if (evt.isShiftDown())
            code |= 0x8000000;
        for (int n = 0; n < m_buttons.length; n++) {
            if (CHotkey.g_hotkey.m_hotkeycode[n] == code) {
                // The click is posted for later so that it runs after the key dispatch has
                // finished.
                SwingUtilities.invokeLater(m_buttons[n]::doClick);
                return true;
            }
        }
        return false;
    }

    public static void main(String[] args) {
        ClientFrame frm = new ClientFrame();
        CServerDlg dlg = new CServerDlg(frm);
        dlg.setVisible(true);
        dlg.dispose();
        // Cancelling the server dialog disposes the window, which has never been shown.
        if (dlg.m_bCancel) {
            frm.dispose();
            return;
        }
        frm.setTitle(m_rfb.getDeviceMsg());
        frm.setVisible(true);
    }
}

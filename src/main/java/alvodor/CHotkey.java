package alvodor;

import java.awt.event.KeyEvent;

/**
 * The main window's actions and their hotkeys: key code | 0x2000000 Ctrl | 0x4000000 Alt |
 * 0x8000000 Shift, as CHotkeyDlg builds it; 0 is none.
 */
public class CHotkey {
    private static final String[] g_actions = { "Video Settings", "Message Board",
        "Port Attributes", "Hotkey Setup", "Serial Number", "About" };

    public static CHotkey g_hotkey = new CHotkey();

    public int[] m_hotkeycode = new int[g_actions.length];

    public int GetKeyCount() {
        return g_actions.length;
    }

    /** The action's caption key. */
    public String GetActionName(int i) {
        return g_actions[i];
    }

    /** The hotkey as text, e.g. "Ctrl+Alt+F5"; "" for none. */
    public String GetHotkeyText(int i) {
        int code = m_hotkeycode[i];
        if (code == 0)
            return "";
        String s = "";
        if ((code & 0x2000000) != 0)
            s += "Ctrl+";
        if ((code & 0x4000000) != 0)
            s += "Alt+";
        if ((code & 0x8000000) != 0)
            s += "Shift+";
        return s + KeyEvent.getKeyText(code & 0xffff);
    }

    public void SetHotkey(int i, int code) {
        m_hotkeycode[i] = code;
    }
}

package alvodor;

import javax.swing.JPanel;

/**
 * Holder of the on-screen keyboard (ClientFrame.m_kbd). None is shown, so m_kbd stays null; only
 * the focus flag that CToolbar keeps is here.
 */
public class CKeyboard {
    public Keyboard keyboard = new Keyboard();

    public static class Keyboard extends JPanel {
        public boolean isKVMhasFocus;
    }
}

package alvodor;

import javax.swing.JOptionPane;

/**
 * The program's message boxes; the static calls are JOptionPane's.
 */
public class MyJOptionPane extends JOptionPane {
}

package alvodor;

/**
 * The device's port table: OS and QuickView text per station and port, and the field being edited.
 */
public class iCard {
    public String[][] m_os = new String[0][];
    public String[][] m_quickView = new String[0][];
    public int m_nCurrentField;
}

package alvodor;

/**
 * One entry of the device's user list.
 */
public class CUserInfo {
    public int m_nId;           // 255 for "All Users"
    public String m_sName;      // as the device sends it, ending in CRLF
    public int m_nLevel;

    public CUserInfo(int id, String name, int level) {
        m_nId = id;
        m_sName = name;
        m_nLevel = level;
    }
}

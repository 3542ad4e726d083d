/*
 * Reads and writes the server address, port and serial number as strings in the user's
 * preferences, so they persist between runs.
 */
package alvodor;

import java.util.prefs.Preferences;

/**
 * The client's settings, kept in the user's Java preferences under /alvodor.
 */
public class COption {
    private Preferences m_prefs = Preferences.userNodeForPackage(COption.class);

    /**
     * Before anything is saved, the defaults give localhost and 5900.
     */
    public String loadServer() {
        return m_prefs.get("server", "localhost");
    }

    public String loadPort() {
        return m_prefs.get("port", "5900");
    }

    public void saveServer(String server) {
        m_prefs.put("server", server);
    }

    public void savePort(String port) {
        m_prefs.put("port", port);
    }

    public void putSN(String sn) {
        m_prefs.put("sn", sn);
    }
}

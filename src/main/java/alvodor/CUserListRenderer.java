/*
 * Draws a user entry from the device list by its name, with this client's own id in bold.
 */
package alvodor;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each user's name; this client's own entry in bold, the others plain.
 */
public class CUserListRenderer extends DefaultListCellRenderer {
    private int m_nOwnId;

    public CUserListRenderer(int ownId) {
        m_nOwnId = ownId;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean selected, boolean focus) {
        CUserInfo info = (CUserInfo)value;
        // Trimming removes the CRLF that ends each name, and passing the trimmed name to the super
        // call sets it as the label text.
        super.getListCellRendererComponent(list, info.m_sName.trim(), index, selected, focus);
        // The super call has already reset the font, so the style is derived from the list's font
        // on every call and does not build up across cells.
        setFont(getFont().deriveFont(info.m_nId == m_nOwnId ? Font.BOLD : Font.PLAIN));
        return this;
    }
}

package alvodor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that takes no more than maxLength characters; mode 1 turns input to upper
 * case, mode 0 keeps it.
 */
public class DocumentSizeFilter extends PlainDocument {
    private int m_nMaxLength;
    private int m_nMode;

    public DocumentSizeFilter(int maxLength, int mode) {
        m_nMaxLength = maxLength;
        m_nMode = mode;
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        if (m_nMode == 1)
            str = str.toUpperCase();
        // Only the part that still fits is inserted.
        int room = m_nMaxLength - getLength();
        if (room > 0)
            super.insertString(offset, str.substring(0, Math.min(room, str.length())), a);
    }
}

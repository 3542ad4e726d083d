/*
 * Panel that paints a black strip with one line of white text. The text is either a fixed message
 * set by showText or a message set by showText2, which scrolls left under scrollTimer until it has
 * fully left the panel, after which the fixed message returns. Each paint also draws grip dots in
 * the upper left corner. When m_rfb.l differs from lastRevision, it rebuilds m_rfb.c from copies
 * of the CUserInfo entries in m_rfb.k and then calls m_rfb.g(). Focus changes set isKVMhasFocus on
 * the frame's keyboard, and mouse movement restarts m_idleTimer.
 */
package alvodor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.Timer;

public class CToolbar extends JPanel {

    private Action repaintAction;
    private Timer scrollTimer;
    private String staticText = "0x0";
    private String scrollText = "";
    int scrollX = 0;
    /**
     * Starts at -1 so the first paint rebuilds m_rfb.c unless m_rfb.l is itself -1.
     */
    private int lastRevision = -1;
    public CRfbClient m_rfb;

    private AbstractAction idleAction;
    public  Timer m_idleTimer;


    public CToolbar(CRfbClient rfb) {
        m_rfb = rfb;

        setLayout(null);

        addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent evt) {
                m_idleTimer.restart();
        }
        });

        addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent evt) {
            // m_kbd may be null, so keyboard state is touched only when it exists; both handlers
            // make the keyboard focusable and differ only in the flag value.
            if(m_rfb.m_frm.m_kbd != null){
                m_rfb.m_frm.m_kbd.keyboard.setFocusable(true);
                m_rfb.m_frm.m_kbd.keyboard.isKVMhasFocus = true;
            }

        }
        public void focusLost(FocusEvent evt) {
            if(m_rfb.m_frm.m_kbd != null){
                m_rfb.m_frm.m_kbd.keyboard.setFocusable(true);
                m_rfb.m_frm.m_kbd.keyboard.isKVMhasFocus = false;
            }
        }
        });

        // scrolls the text of showText2 to the left
        repaintAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                scrollX -= 3;
                repaint();
            }
		};
		// Every 100 ms the text moves 3 px left, a speed of 30 px per second.
		scrollTimer = new Timer(100, repaintAction);

        idleAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
		};
		// The delay is in milliseconds, so 30,000,000 is 30,000 seconds; the timer first runs when
		// a mouse move calls restart.
		m_idleTimer = new Timer(30000000, idleAction);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Non-opaque panels skip the background, strip and text and draw only the grip dots.
        if (isOpaque()) {
            //paint without border
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            
            g.setColor(new Color(0, 0, 0));
            // The black strip from y=25 leaves a 1 px border, and text baselines at 24 plus the
            // ascent put the glyphs inside it.
            g.fillRect(1, 25, getWidth() - 2, getHeight() - 26);

            g.setColor(new Color(255, 255, 255));

            if (scrollTimer.isRunning()) {
                int strWid = g.getFontMetrics().stringWidth(scrollText);
                // With a width of 300 and a 200 px message, scrollX starts at 300 and first drops
                // below -204 after 169 ticks, at -207, about 17 seconds. By then the scrolling
                // text lies wholly left of the panel, so only the static text shows.
                if (scrollX < -(strWid+4)) {
                    scrollTimer.stop();
                    g.drawString(staticText, 4, 24 + g.getFontMetrics().getAscent());
                }

                g.drawString(scrollText, 4 + scrollX, 24 + g.getFontMetrics().getAscent());
            } else {
                g.drawString(staticText, 4, 24 + g.getFontMetrics().getAscent());
            }
        }

        // Drawing on a copy keeps the grip colours off the caller's Graphics, and dispose releases
        // the copy.
        Graphics2D g2d = (Graphics2D) g.create();

        // grip dots at the left edge
        int y = 5;
        // Four 3x3 dot groups spaced 4 px apart, starting at rows 5, 9, 13 and 17.
        for (int i = 0; i < 4; i++) {

            g2d.setColor(new Color(214, 207, 198));
            g2d.drawLine(5, y, 6, y);
            g2d.setColor(new Color(181, 178, 173));
            g2d.drawLine(6, y, 7, y);
            g2d.setColor(new Color(231, 231, 231));
            g2d.drawLine(7, y, 8, y);

            g2d.setColor(new Color(181, 178, 165));
            g2d.drawLine(5, y+1, 6, y+1);
            g2d.setColor(new Color(140, 138, 123));
            g2d.drawLine(6, y+1, 7, y+1);
            g2d.setColor(new Color(255, 255, 255));
            g2d.drawLine(7, y+1, 8, y+1);

            g2d.setColor(new Color(231, 231, 231));
            g2d.drawLine(5, y+2, 6, y+2);
            g2d.setColor(new Color(255, 255, 255));
            g2d.drawLine(6, y+2, 7, y+2);
            g2d.setColor(new Color(255, 251, 255));
            g2d.drawLine(7, y+2, 8, y+2);

            y += 4;
        }
        g2d.dispose();

        if (lastRevision != m_rfb.l) {
            m_rfb.c.removeAllElements();

            // Each entry is copied into a new CUserInfo, so later changes to the objects in k do
            // not reach c.
            for (int i = 0; i < m_rfb.k.size(); i++) {
                CUserInfo user = (CUserInfo)m_rfb.k.get(i);
                m_rfb.c.addElement(new CUserInfo(user.m_nId, user.m_sName, user.m_nLevel));
            }

            lastRevision = m_rfb.l;
        }

        m_rfb.g();
    }

    public void showText(String text) {
        staticText = text;
        repaint();
    }

    /**
     * Starting scrollX at the panel width makes the text enter from the right edge, and restart
     * resets the timer if an earlier message is still scrolling.
     */
    public void showText2(String text) {
        scrollText = text;

        scrollTimer.restart();
        scrollX = getSize().width;
        repaint();
    }

}

/*
 * Connects to the switch and then keeps its state in public fields that the windows read. connect
 * runs the whole handshake on the caller's thread and then starts a daemon reader. The reader
 * decodes each message completely and posts the resulting change with invokeLater, so k, l,
 * m_iCard, the holder fields, e and m_dwFlag change only on the Swing thread. Outgoing commands
 * all go through one synchronized write on the shared output stream. The curve editor's observer
 * callbacks become tone-table messages.
 */
package alvodor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Network client of the switch: the RFB 3.8 handshake (security type None), then the device's own
 * messages, applied on the Swing thread, and the commands the dialogs send. Each string on the wire
 * is a u16 length and UTF-8.
 */
public class CRfbClient implements CurvesObserver {
    public ClientFrame m_frm;
    public boolean inNormalProtocol;
    public int e;                   // own user id
    public int m_dwFlag;            // own rights; bit value 2: may occupy
    /**
     * A new list replaces this Vector as a whole instead of changing it in place, so code on the
     * Swing thread that is looping over the old list is not disturbed.
     */
    public Vector k = new Vector(); // the device's user list, led by "All Users"
    public int l;                   // bumped at each new list
    public DefaultListModel c = new DefaultListModel();
    public Document m_doc = new PlainDocument();   // the message board's text
    public boolean j = true;        // chat enabled
    public boolean h;               // this user holds keyboard/mouse/video
    public boolean i;               // this user holds keyboard/mouse
    public iCard m_iCard = new iCard();
    public int m_nDepth;

    private int m_nHolder;          // user holding keyboard/mouse(/video), 0 none
    private int m_nKind;            // 1 keyboard-mouse-video, 2 keyboard-mouse
    private String m_sName = "JavaClient";
    /**
     * Stays null until curvesPointsChanged first stores a copy of the editor's points.
     */
    private int[][] m_lastPoints;
    private Socket m_socket;
    private DataOutputStream m_out;

    public CRfbClient() {
        // Seeds the list so that it already starts with All Users before the device sends one.
        k.add(new CUserInfo(255, "All Users", 8));
    }

    public boolean connect(String host, int port) {
        Socket s = new Socket();
        try {
            // The 5000 ms limit applies only to opening the connection; the reads that follow have
            // no timeout.
            s.connect(new InetSocketAddress(host, port), 5000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));

            byte[] version = new byte[12];
            in.readFully(version);
            // Only the "RFB " prefix is checked, so any server version is accepted, and the client
            // always answers with version 3.8.
            if (!new String(version, StandardCharsets.US_ASCII).startsWith("RFB "))
                throw new IOException("Not an RFB server");
            out.write("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();

            // A count of zero means the device refuses the connection and sends a reason instead,
            // which becomes the exception text.
            byte[] types = new byte[in.readUnsignedByte()];
            if (types.length == 0)
                throw new IOException(readReason(in));
            in.readFully(types);
            // Decoding as ISO-8859-1 maps each byte to the char of the same value, so indexOf(1)
            // finds security type 1 (None) anywhere in the offered list.
            if (new String(types, StandardCharsets.ISO_8859_1).indexOf(1) < 0)
                throw new IOException("The device asks for a password");
            out.write(1);           // security type None
            out.flush();
            // A non-zero SecurityResult is a failure, and in version 3.8 it is followed by a
            // reason string.
            if (in.readInt() != 0)
                throw new IOException(readReason(in));

            // A shared flag of 1 asks the server to leave other clients connected, which lets
            // several users join at once.
            out.write(1);           // ClientInit: shared
            out.flush();
            int width = in.readUnsignedShort();
            int height = in.readUnsignedShort();
            byte[] pixelFormat = new byte[16];
            in.readFully(pixelFormat);
            byte[] name = new byte[in.readInt()];
            in.readFully(name);

            // These fields are set only after the whole handshake succeeds, so a failed connect
            // leaves isNull true and inNormalProtocol false.
            m_socket = s;
            m_out = out;
            // Byte 1 of the RFB pixel format is the colour depth; COptionVideo chooses the reduced
            // curve when it is 16 or less.
            m_nDepth = pixelFormat[1] & 0xff;
            m_sName = new String(name, StandardCharsets.UTF_8);
            inNormalProtocol = true;
            if (m_frm != null)
                m_frm.m_toolbar.showText(width + "x" + height);
            Thread reader = new Thread(() -> read(s, in), "device reader");
            // As a daemon, the reader does not keep the JVM alive once the windows close.
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException ex) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            MyMessageBox(ex.toString());
            return false;
        }
    }

    /**
     * Reads an RFB reason, whose length is a 32-bit count.
     */
    private static String readReason(DataInputStream in) throws IOException {
        byte[] reason = new byte[in.readInt()];
        in.readFully(reason);
        return new String(reason, StandardCharsets.UTF_8);
    }

    /**
     * Reads a device string: an unsigned 16-bit byte count, so at most 65535 bytes, followed by
     * that many bytes as UTF-8.
     */
    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Reads the device's messages until it closes, applying each on the Swing thread. */
    private void read(Socket s, DataInputStream in) {
        // A message type that is not known ends the loop, because its length is unknown and the
        // reads after it would fall out of step with the stream.
        try {
            while (true) {
                Runnable r;
                int type = in.readUnsignedByte();
                if (type == 0x80) {
                    int id = in.readUnsignedByte();
                    int rights = in.readInt();
                    // The values are copied into locals so the posted lambda applies exactly what
                    // was read, even if more messages arrive before it runs.
                    r = () -> { e = id; m_dwFlag = rights; };
                } else if (type == 0x81) {
                    Vector list = new Vector();
                    list.add(new CUserInfo(255, "All Users", 8));
                    for (int n = in.readUnsignedByte(); n > 0; n--) {
                        int id = in.readUnsignedByte();
                        int level = in.readUnsignedByte();
                        list.add(new CUserInfo(id, readString(in), level));
                    }
                    r = () -> {
                        k = list;
                        // l goes up by one for each list, so code that polls can tell that a new
                        // list has arrived, even when its size has not changed.
                        l++;
                        if (m_frm != null && m_frm.m_chat != null)
                            m_frm.m_chat.updateUserList();
                        repaintToolbar();
                    };
                } else if (type == 0x82) {
                    int holder = in.readUnsignedByte();
                    int kind = in.readUnsignedByte();
                    r = () -> {
                        m_nHolder = holder;
                        m_nKind = kind;
                        // These are worked out from the holder and this user's id e. For example,
                        // if holder equals e and kind is 1, isKVMOccupied gives 2, so h becomes
                        // true and i false.
                        h = isKVMOccupied() == 2;
                        i = isKVMOccupied() == 3;
                        repaintToolbar();
                    };
                } else if (type == 0x83) {
                    int sender = in.readUnsignedByte();
                    String text = readString(in);
                    r = () -> showChat(sender, text);
                } else if (type == 0x84) {
                    int stations = in.readUnsignedByte();
                    int ports = in.readUnsignedByte();
                    iCard card = new iCard();
                    // Every station gets the same number of ports. For each port the device sends
                    // its OS string and then its QuickView string.
                    card.m_os = new String[stations][ports];
                    card.m_quickView = new String[stations][ports];
                    for (int st = 0; st < stations; st++) {
                        for (int p = 0; p < ports; p++) {
                            card.m_os[st][p] = readString(in);
                            card.m_quickView[st][p] = readString(in);
                        }
                    }
                    r = () -> m_iCard = card;
                } else if (type == 0x85) {
                    r = () -> {
                        // Sync done hides the Please wait box, which lets autoSync return from
                        // setVisible.
                        if (ClientFrame.theAutoSync != null) {
                            ClientFrame.theAutoSync.setVisible(false);
                            ClientFrame.theAutoSync = null;
                        }
                    };
                } else {
                    throw new IOException("Unknown message " + type);
                }
                SwingUtilities.invokeLater(r);
            }
        } catch (IOException ex) {
            // End of stream and bad data both arrive here, and both close the socket.
            try {
                s.close();
            } catch (IOException ignored) {
            }
            SwingUtilities.invokeLater(() -> {
                // The check on m_socket keeps a reader from an older connection from marking a
                // newer one as disconnected.
                if (s == m_socket) {
                    inNormalProtocol = false;
                    if (m_frm != null)
                        m_frm.m_toolbar.showText("0x0");
                }
            });
        }
    }

    /** Appends a chat message to the board's text as the sender's name line and the text. */
    private void showChat(int sender, String text) {
        String name = "";
        // The name stays empty for an unknown sender, and if an id is listed twice the last entry
        // wins.
        for (Object o : k) {
            if (((CUserInfo)o).m_nId == sender)
                name = ((CUserInfo)o).m_sName;
        }
        try {
            // The device's name keeps its CRLF, and carriage returns are removed. For example,
            // "user1\r\n" plus "  hello\r\n" is stored as "user1\n  hello\n".
            m_doc.insertString(m_doc.getLength(), (name + text).replace("\r", ""), null);
        } catch (BadLocationException ex) {
            throw new IllegalStateException(ex);
        }
        if (m_frm == null)
            return;
        if (m_frm.m_chat != null)
            m_frm.m_chat.scrollToEnd();
        // The status line collapses whitespace. For example, "user1" + ": " + "  hello\r\n"
        // becomes "user1: hello".
        m_frm.m_toolbar.showText2((name.trim() + ": " + text).replaceAll("\\s+", " ").trim());
    }

    private void repaintToolbar() {
        if (m_frm != null)
            m_frm.m_toolbar.repaint();
    }

    public boolean isNull() {
        // True before any connection and after the reader has closed the socket.
        return m_socket == null || m_socket.isClosed();
    }

    public String getDeviceMsg() {
        return m_sName;
    }

    public void MyMessageBox(String s) {
        MyJOptionPane.showMessageDialog(m_frm, s, getDeviceMsg(), JOptionPane.INFORMATION_MESSAGE);
    }

    public boolean isChatEnable() {
        return j;
    }

    /** 0 free, 1 held by another user, 2 this user holds keyboard/mouse/video, 3 keyboard/mouse. */
    public int isKVMOccupied() {
        // A holder of 0 means free. Comparing the holder with e separates another user's hold from
        // this user's own, and the kind then picks 2 or 3.
        if (m_nHolder == 0)
            return 0;
        if (m_nHolder != e)
            return 1;
        return m_nKind == 1 ? 2 : 3;
    }

    /**
     * Sends a command: 0 message to the targets (255 = all), 1 chat on, 2 chat off, 3/4 occupy or
     * release keyboard-mouse-video, 5/6 occupy or release keyboard-mouse.
     */
    public void a(int cmd, byte[] targets, int count, String text) throws IOException {
        // Layout: 0x80, cmd, count, the first count target bytes, a 16-bit big-endian text length,
        // then the UTF-8 text. For example, "hi" to all is 80 00 01 FF 00 02 68 69.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x80);
        b.write(cmd);
        b.write(count);
        b.write(targets, 0, count);
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        // write(int) keeps only the low 8 bits, so these two calls give the high and low bytes of
        // the length.
        b.write(t.length >> 8);
        b.write(t.length);
        b.write(t, 0, t.length);
        write(b.toByteArray());
    }

    /**
     * Synchronized so that messages sent from different threads are never interleaved on the
     * stream; each one is flushed at once.
     */
    private synchronized void write(byte[] msg) throws IOException {
        m_out.write(msg);
        m_out.flush();
    }

    /** Sends a request the dialogs do not answer themselves; a failure is shown, not thrown. */
    private void send(byte[] msg) {
        try {
            write(msg);
        } catch (IOException ex) {
            MyMessageBox(ex.toString());
        }
    }

    /** The OS text of a port. */
    public String a(int station, int port) {
        // station and port are not checked, so values outside the current table throw
        // ArrayIndexOutOfBoundsException.
        return m_iCard.m_os[station][port];
    }

    /** The QuickView text of a port. */
    public String d(int station, int port) {
        return m_iCard.m_quickView[station][port];
    }

    /** Called at every toolbar paint: applies the state to the open message board. */
    public void g() {
        if (m_frm != null && m_frm.m_chat != null)
            m_frm.m_chat.setButtonStyle();
    }

    public void sendAutoSync() {
        send(new byte[] { (byte)0x81 });
    }

    private void sendCurve(char[] curve, int n) {
        // The message is 0x82, a 16-bit entry count, then one byte per entry, which is the low 8
        // bits of each char.
        byte[] msg = new byte[3 + n];
        msg[0] = (byte)0x82;
        msg[1] = (byte)(n >> 8);
        msg[2] = (byte)n;
        for (int x = 0; x < n; x++)
            msg[3 + x] = (byte)curve[x];
        send(msg);
    }

    public void curvesChanged(char[] curve) {
        // The normal curve has 256 entries and the reduced curve 32.
        sendCurve(curve, 256);
    }

    public void reducedCurvesChanged(char[] reducedCurve) {
        sendCurve(reducedCurve, 32);
    }

    public void curvesSettingFinished(boolean finished) {
        send(new byte[] { (byte)0x83, (byte)(finished ? 1 : 0) });
    }

    public void curvesPointsChanged(int[][] points) {
        // Each row is copied so that later edits in the curve editor do not change the points
        // saved for the next time the dialog opens.
        m_lastPoints = new int[points.length][];
        for (int n = 0; n < points.length; n++)
            m_lastPoints[n] = points[n].clone();
    }

    public int[][] getLastCurvesPoint() {
        return m_lastPoints;
    }
}

/*
 * Modal dialog that collects a serial number in four text fields and checks it before storing it.
 * The OK handler joins the fields into one string and passes it to CheckSN. CheckSN requires 20
 * characters and accepts the string if CheckSum matches for any of three start values. On success
 * the serial goes to ClientFrame.m_opt.putSN and m_bCancel is cleared before hiding; Cancel and
 * the window close button only hide. Callers show the dialog, which blocks because it is modal,
 * and then read m_bCancel to learn the outcome.
 */
package alvodor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CSNDlg extends JDialog {

    public CSNDlg(Frame parent) {
        super(parent, "Serial Number", true);

        initComponents();

        // Documents are installed after initComponents because the fields do not exist before it
        // runs.
        this.field1.setDocument(new DocumentSizeFilter(5, 1));
        this.field2.setDocument(new DocumentSizeFilter(5, 1));
        this.field3.setDocument(new DocumentSizeFilter(5, 1));
        this.field4.setDocument(new DocumentSizeFilter(5, 1));
        // Starts true so every way of closing other than an accepted OK reports a cancel.
        m_bCancel = true;

        setLocationRelativeTo(null);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // setBounds overrides both the size from pack and the position from setLocationRelativeTo,
        // centring a 450x180 window; on a 1920x1080 screen it lands at (735, 450).
        setBounds((screenSize.width-450)/2, (screenSize.height-180)/2, 450, 180);
    }    

    public static boolean CheckSN(String s) {
        // CheckSum reads bytes 0 to 19, so it relies on the default-charset encoding yielding at
        // least as many bytes as the 20 characters checked below.
        byte[] data = s.getBytes();        

        //length check
        if( s.length() != 20 )
            return false;

        // CheckSum returns 0 on a match, so the three start values are tried in turn, the first
        // match accepts, and a string failing all three is rejected.
        int crc = CheckSum(data, 0x2220);
        if( crc == 0 ) return true;

        crc = CheckSum(data, 0x2221);
        if( crc == 0 ) return true;

        crc = CheckSum(data, 0x221C);
        if( crc == 0 ) return true;

        return false;
    }

    /**
     * Sums the first 15 bytes after rotating byte n (counting from 1) left n times within 16 bits,
     * then adds startValue. It compares the total, as five hex digits, with bytes 15 to 19 and
     * returns 0 on a match and 1 otherwise; data must hold at least 20 bytes.
     */
    public static int CheckSum(byte[] data, int startValue) {
        int v, crc = 0;
        for( int i=1; i<16; i++ ) {
            v = data[i-1] & 0xff;
            for( int j=0; j<i; j++ ) {
                // When bit 15 is set, the shift moves it out of the low 16 bits and the OR puts a
                // 1 in bit 0, so the low 16 bits rotate left; e.g. 0x8001 becomes 0x0003 after
                // masking.
                if( (v & 0x8000) != 0 )
                    v = (v << 1) | 1;
                else
                    v <<= 1;
            }
            // Only the low 16 bits count; 15 terms of at most 0xFFFF plus a start value of at most
            // 0x2221 give at most 0xF2212, so five hex digits cover the whole sum.
            crc += (v & 0xffff);
        }

        crc += startValue;

        // the last five characters must be the checksum as hex digits, low nibble first
        for( int i=0; i<5; i++ ) {
            byte b = (byte)(crc & 0x0f);
            // Digits above 9 map to uppercase 'A' to 'F', so lowercase letters in the serial fail
            // the comparison.
            if( b < 10 )
                b += '0';
            else
                b += -10 + 'A';
            crc >>= 4;
            if( b != data[i+15] ) return 1;
        }

        return 0;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        field1 = new javax.swing.JTextField();
        dashLabel3 = new javax.swing.JLabel();
        dashLabel2 = new javax.swing.JLabel();
        field2 = new javax.swing.JTextField();
        field3 = new javax.swing.JTextField();
        field4 = new javax.swing.JTextField();
        dashLabel1 = new javax.swing.JLabel();
        serialLabel = new javax.swing.JLabel();

        // With a null layout every component is placed only by the absolute setBounds calls below.
        getContentPane().setLayout(null);

        // Closing the window goes through closeDialog, which hides instead of disposing and leaves
        // m_bCancel as it was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        getContentPane().add(okButton);
        okButton.setBounds(130, 90, 90, 23);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(230, 90, 100, 23);

        field1.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        getContentPane().add(field1);
        field1.setBounds(40, 50, 70, 20);

        dashLabel3.setText("---");
        getContentPane().add(dashLabel3);
        dashLabel3.setBounds(320, 50, 12, 14);

        dashLabel2.setText("---");
        getContentPane().add(dashLabel2);
        dashLabel2.setBounds(220, 50, 12, 14);

        field2.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        getContentPane().add(field2);
        field2.setBounds(140, 50, 70, 20);

        field3.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        getContentPane().add(field3);
        field3.setBounds(240, 50, 70, 20);

        field4.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        getContentPane().add(field4);
        field4.setBounds(340, 50, 70, 20);

        dashLabel1.setText("---");
        getContentPane().add(dashLabel1);
        dashLabel1.setBounds(120, 50, 12, 14);

        serialLabel.setText("Serial Number:");
        getContentPane().add(serialLabel);
        serialLabel.setBounds(20, 20, 110, 14);

        pack();
    }

/**
 * Invalid input keeps the dialog open after the message. Only a passing serial is saved and clears
 * m_bCancel before hiding, which returns control to whoever made the dialog visible.
 */
private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String s;
        s = field1.getText() + field2.getText() +
               field3.getText() + field4.getText();
        if( !CheckSN(s) ) {
            MyJOptionPane.showMessageDialog(null, "The serial number is incorrect, please check the serial number and try again.", "Message", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        ClientFrame.m_opt.putSN(s);        
        m_bCancel =  false;
        setVisible(false);
}

/**
 * Hides without touching m_bCancel, so the caller sees a cancel.
 */
private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
}

/** Closes the dialog */
private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible (false);
}

    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel dashLabel1;
    private javax.swing.JLabel dashLabel2;
    private javax.swing.JLabel dashLabel3;
    JTextField field1;
    JTextField field2;
    JTextField field3;
    JTextField field4;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel serialLabel;

    /**
     * True unless OK accepted a serial; the caller reads it after the modal dialog returns.
     */
    public boolean m_bCancel;
}

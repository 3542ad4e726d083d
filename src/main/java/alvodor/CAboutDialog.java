package alvodor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

public class CAboutDialog extends java.awt.Dialog {

    /** Creates new form CAboutDialog */
    public CAboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The title and OK text come from shared ClientFrame state, so m_rfb and m_map must be set
        // up before this dialog is built.
        setTitle(ClientFrame.m_rfb.getDeviceMsg());
        okButton.setText(ClientFrame.m_map.getString("OK"));

        if( ClientFrame.m_rfb.getDeviceMsg() == "iKVM" )
            copyrightLabel.setText("");
        else
            copyrightLabel.setText("Copyright (c) 2004-2009 Example Vendor Inc.");

		if (ClientFrame.m_bAP)
		{
			// The label reads as the device message, a space, the word "Version", a space and a
			// fixed version number.
			String s = ClientFrame.m_rfb.getDeviceMsg() + " " + "Version" + " " + "1.4.131";
			versionLabel.setText(s);
		}
		else
		{
			String s = ClientFrame.m_rfb.getDeviceMsg() + " " + "Version" + " " + "1.4.131";
			versionLabel.setText(s);		
		}

        if( ClientFrame.m_rfb.getDeviceMsg() == "iKVM" )
            iconButton.setIcon(new ImageIcon(getClass().getResource("/res/client_logo_gif.gif")));
        else
            iconButton.setIcon(new ImageIcon(getClass().getResource("/res/aten.gif")));

        // This centres a 420x140 window on the screen; on a 1920x1080 screen the origin is
        // ((1920-420)/2, (1080-140)/2) = (750, 470). It replaces the size chosen by pack.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((d.width - 420) / 2, (d.height - 140) / 2, 420, 140);
       
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        versionLabel = new javax.swing.JLabel();
        copyrightLabel = new javax.swing.JLabel();
        iconButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();

        setLayout(null);

        setTitle("About");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // These texts and the icon are placeholders that the constructor overwrites once this
        // method returns.
        versionLabel.setText("JavaClient Version V1.0.082");
        add(versionLabel);
        versionLabel.setBounds(80, 50, 240, 30);
        versionLabel.getAccessibleContext().setAccessibleName("JavaClient Version V1.0.083");

        copyrightLabel.setText("Copyright (C) 2008 Example Vendor Inc.");
        add(copyrightLabel);
        copyrightLabel.setBounds(80, 80, 340, 30);

        iconButton.setIcon(new ImageIcon(getClass().getResource("/res/aten.gif")));
        iconButton.setAlignmentY(0.0F);
        iconButton.setBorder(null);
        iconButton.setBorderPainted(false);
        iconButton.setContentAreaFilled(false);
        iconButton.setRequestFocusEnabled(false);
        add(iconButton);
        iconButton.setBounds(20, 60, 40, 40);

        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        add(okButton);
        okButton.setBounds(320, 50, 70, 23);

        pack();
    }

    /**
     * Hiding and then disposing the dialog releases its native window resources, so a closed About
     * dialog is not kept around.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Builds the dialog on the event dispatch thread with a throwaway parent Frame. It still
        // reads ClientFrame's shared fields, so those must already be set.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new CAboutDialog(new Frame(), true).setVisible(true);
            }
        });
    }

    private javax.swing.JLabel copyrightLabel;
    private javax.swing.JButton iconButton;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel versionLabel;

}

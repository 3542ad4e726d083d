/*
 * Modal dialog that asks for a server host and port, prefilled from ClientFrame.m_opt, with labels
 * taken from ClientFrame.m_map. Pressing Connect saves both values back to m_opt, parses the port
 * and calls ClientFrame.m_rfb.connect. Only a successful connect clears m_bCancel and hides the
 * dialog, so a failure leaves it open for another attempt. Cancel and the close button just hide
 * it, and the caller reads m_bCancel, m_sHost and m_nPort once the modal call returns.
 */
package alvodor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JTextField;

public class CServerDlg extends JDialog {

    /** Creates new form CServerDlg */
    public CServerDlg(Frame parent) {
        // Modal, so setVisible(true) blocks the caller until one of the handlers hides the dialog.
        super(parent, "Connect", true);

        // The cast requires the parent to be a ClientFrame; any other Frame throws
        // ClassCastException here.
        m_frm = (ClientFrame)parent;
        m_bCancel = true;

        initComponents();

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Centres a 320x177 window; the setLocationRelativeTo call at the end centres it again for
        // the same size.
        setBounds((screenSize.width-320)/2, (screenSize.height-177)/2, 320, 177);

        // Runs after initComponents so these mapped strings replace the default texts set there.
        serverLabel.setText(ClientFrame.m_map.getString("Server"));
        portLabel.setText(ClientFrame.m_map.getString("Port"));
        setTitle(ClientFrame.m_map.getString("Connect"));
        connectButton.setText(ClientFrame.m_map.getString("Connect"));
        cancelButton.setText(ClientFrame.m_map.getString("Cancel"));

        // Documents are installed before the saved values are set, because setDocument replaces
        // the field's content and would drop text set earlier.
        serverField.setDocument(new DocumentSizeFilter(48, 0));
        portField.setDocument(new DocumentSizeFilter(5, 0));

        String server = ClientFrame.m_opt.loadServer();
        String port = ClientFrame.m_opt.loadPort();
        serverField.setText(server);
        portField.setText(port);

        setLocationRelativeTo(null);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        connectButton = new javax.swing.JButton();
        serverLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        serverField = new javax.swing.JTextField();
        portLabel = new javax.swing.JLabel();
        portField = new javax.swing.JTextField();

        // closeDialog hides the window, and the dispose-on-close setting then also disposes it
        // after the closing listeners have run.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationByPlatform(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });
        getContentPane().setLayout(null);

        connectButton.setText("Connect");
        getRootPane().setDefaultButton(connectButton);  //for VK_ENTER
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });
        getContentPane().add(connectButton);
        connectButton.setBounds(40, 100, 120, 23);

        serverLabel.setText("Server:");
        getContentPane().add(serverLabel);
        serverLabel.setBounds(10, 30, 90, 20);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(170, 100, 110, 23);
        getContentPane().add(serverField);
        serverField.setBounds(110, 30, 170, 20);

        portLabel.setText("Port:");
        getContentPane().add(portLabel);
        portLabel.setBounds(10, 60, 100, 20);
        getContentPane().add(portField);
        portField.setBounds(110, 60, 170, 20);
    }

/**
 * Host and port are saved before the port is parsed, so an invalid port is still stored in m_opt.
 */
private void connectButtonActionPerformed(java.awt.event.ActionEvent evt) {

        String host = serverField.getText();
        String port = portField.getText();
        ClientFrame.m_opt.saveServer(host);
        ClientFrame.m_opt.savePort(port);

        // m_sHost is updated even when parsing then fails and no connect is attempted.
        m_sHost = host;
        // An empty or non-numeric port is reported like a failed connect, and no connect is
        // attempted.
        try {
            m_nPort = Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            ClientFrame.m_rfb.MyMessageBox(ex.toString());
            return;
        }

        // When connect returns false the dialog stays visible with m_bCancel still true.
        if (ClientFrame.m_rfb.connect(m_sHost, m_nPort)) {
            m_bCancel = false;
            setVisible(false);
        }
        
}

private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
    setVisible(false);
}

/** Closes the dialog */
private void closeDialog(java.awt.event.WindowEvent evt) {
    setVisible(false);
}

    private javax.swing.JButton cancelButton;
    private javax.swing.JButton connectButton;
    JTextField portField;
    private javax.swing.JLabel portLabel;
    JTextField serverField;
    private javax.swing.JLabel serverLabel;
    
    public String m_sHost;
    /**
     * Holds the last successfully parsed port; a failed parse leaves the previous value.
     */
    public int m_nPort; //port
    /**
     * Set true in the constructor and cleared only by a successful connect.
     */
    public boolean m_bCancel;
    public ClientFrame m_frm;

}

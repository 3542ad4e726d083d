/*
 * Shows a modal "Please wait ..." dialog owned by another Dialog, centred at a fixed 200x68 size.
 * Other code, such as AutoSyncActionListener, hides it once syncing ends.
 */
package alvodor;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class CAutoSync extends JDialog {

    /** Creates new form CAutoSync */
    public CAutoSync(Dialog parent) {
        // Because the dialog is modal, setVisible(true) blocks its caller until something hides
        // it.
        super(parent, "Auto Sync", true);
        messageLabel = new JLabel();
        getContentPane().setLayout(null);
        setTitle("Auto Sync");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        messageLabel.setText("Please wait ...");
        getContentPane().add(messageLabel);

        messageLabel.setBounds(0, 0, 170, 14);

        pack();

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // This overrides the packed size; on a 1920x1080 screen the origin is (860, 506).
        setBounds((d.width - 200) / 2, (d.height - 68) / 2, 200, 68);
    }

    private JLabel messageLabel;

}

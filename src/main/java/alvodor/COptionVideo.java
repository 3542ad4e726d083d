package alvodor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Modal video settings: the tone-curve editor, whose tables go to the device, and Auto Sync.
 */
public class COptionVideo extends JDialog {
    public CurvesGUI m_curves = new CurvesGUI();
    private JButton m_btnReset = new JButton();
    private JButton m_btnAutoSync = new JButton();
    private JButton m_btnClose = new JButton();

    public COptionVideo(Frame parent) {
        super(parent, ClientFrame.m_map.getString("Video Settings"), true);
        getContentPane().setLayout(null);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                close();
            }
        });

        // The observer is set last: opening shows the curve as it was left and sends nothing.
        m_curves.init(255, 255);
        m_curves.setColorMode(ClientFrame.m_rfb.m_nDepth > 16 ? CurvesTool.NORMAL_COLOR
                                                               : CurvesTool.REDUCED_COLOR);
        m_curves.setCurvesPointTable(0, ClientFrame.m_rfb.getLastCurvesPoint());
        m_curves.setObserver(ClientFrame.m_rfb);
        getContentPane().add(m_curves);
        m_curves.setBounds(10, 10, 266, 266);

        m_btnReset.setText(ClientFrame.m_map.getString("Reset"));
        m_btnReset.addActionListener(evt -> m_curves.resetCurves());
        getContentPane().add(m_btnReset);
        m_btnReset.setBounds(286, 10, 120, 23);

        m_btnAutoSync.setText(ClientFrame.m_map.getString("Auto Sync"));
        m_btnAutoSync.addActionListener(evt -> autoSync());
        getContentPane().add(m_btnAutoSync);
        m_btnAutoSync.setBounds(286, 40, 120, 23);

        m_btnClose.setText(ClientFrame.m_map.getString("Close"));
        m_btnClose.addActionListener(evt -> close());
        getContentPane().add(m_btnClose);
        m_btnClose.setBounds(286, 253, 120, 23);

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((d.width - 420) / 2, (d.height - 320) / 2, 420, 320);
    }

    /**
     * Asks the device to sync and waits in the modal "Please wait" box; the device's "sync done"
     * hides it, or the one-shot timer reports the failure.
     */
    private void autoSync() {
        ClientFrame.m_rfb.sendAutoSync();
        CAutoSync wait = new CAutoSync(this);
        ClientFrame.theAutoSync = wait;
        Timer timer = new Timer(5000, new AutoSyncActionListener(this));
        timer.setRepeats(false);
        timer.start();
        wait.setVisible(true);
        timer.stop();
    }

    private void close() {
        ClientFrame.m_rfb.curvesPointsChanged(m_curves.getCurvesObject().getPointsTable(0));
        ClientFrame.m_rfb.curvesSettingFinished(true);
        setVisible(false);
    }
}

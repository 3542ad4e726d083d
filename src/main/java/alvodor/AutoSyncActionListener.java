/*
 * On an action event, shows a modal "Sync failed !" message over the sending COptionVideo, then
 * hides the shared ClientFrame.theAutoSync dialog and clears it.
 */
package alvodor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Reports a failed auto sync and closes the auto sync dialog.
 */
public class AutoSyncActionListener implements ActionListener {
	public COptionVideo sender;

	public AutoSyncActionListener(COptionVideo	_sender) {		
		sender = _sender;
	}

	public void actionPerformed(ActionEvent e) {
		JOptionPane.showMessageDialog(sender, "Sync failed !", "Message",
				JOptionPane.INFORMATION_MESSAGE);		
		// The check avoids a NullPointerException when no auto-sync dialog is open.
		if ( ClientFrame.theAutoSync != null)
		{
			ClientFrame.theAutoSync.setVisible(false);
			ClientFrame.theAutoSync = null;
		}				
	}

}

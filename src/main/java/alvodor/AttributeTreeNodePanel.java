/*
 * Lays out three public labels at fixed pixel positions on a panel with no layout manager, giving
 * a row-shaped view that callers fill in.
 */
package alvodor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AttributeTreeNodePanel extends JPanel
{
	public JLabel jLabelPortNo = new JLabel();
	public JLabel jLabelOS = new JLabel();
	public JLabel jLabelQuicView = new JLabel();
	
	public AttributeTreeNodePanel()
	{
		// With a null layout each label is sized only by its setBounds call; a label added without
		// one would stay zero-sized and invisible.
		setLayout(null);

		jLabelPortNo.setText("16-16");
		add(jLabelPortNo);
		jLabelPortNo.setBounds(0, 12, 28, 14);

		jLabelOS.setText("OS");
		jLabelOS.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt)
            {
            }
        });
		add(jLabelOS);
		jLabelOS.setBounds(99, 12, 14, 14);

		jLabelQuicView.setText("QuickView");
		add(jLabelQuicView);
		jLabelQuicView.setBounds(186, 12, 48, 14);

	}
	
}

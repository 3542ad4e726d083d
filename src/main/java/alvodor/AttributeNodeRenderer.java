/*
 * Renders rows of a JTree that hold iCardTreeNode user objects, using one panel of three labels
 * that is shared across every call. For a card row the labels are filled from the node's station
 * and port numbers and from calls on ClientFrame.m_rfb. The row is then coloured depending on
 * whether it matches the node currently set in the frame's attribute dialog. Because the same
 * panel is returned for every card row, each call must reset its text and colours. Rows with any
 * other value go to a standard DefaultTreeCellRenderer.
 */
package alvodor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders a tree row showing the station/port number, OS and quick view
 * information of an iCardTreeNode.
 */
public class AttributeNodeRenderer implements TreeCellRenderer
{
	public ClientFrame m_frm;
	/**
	 * Placeholder text only; each card row overwrites it before the panel is returned.
	 */
	public JLabel jLabelPortNo = new JLabel("01-02 ");
	public JLabel jLabelOS = new JLabel("OSss ");
	public JLabel jLabelQuicView = new JLabel("Quickview");
	private JPanel panel = new JPanel();

	/**
	 * Used only for rows whose value is not a DefaultMutableTreeNode holding an iCardTreeNode.
	 */
	private DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	/**
	 * The frame is kept so each render can read the attribute dialog's current node; it may be
	 * null, and then no row is highlighted.
	 */
	public AttributeNodeRenderer(ClientFrame _frm)
	{
		m_frm = _frm;
		jLabelQuicView.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelPortNo.setForeground(Color.DARK_GRAY);
		panel.add(jLabelPortNo);
		panel.add(jLabelOS);
		panel.add(jLabelQuicView);
	}

	/**
     * Returns the panel for iCardTreeNode rows, highlighting the node currently
     * selected in the attribute dialog; other rows use the default renderer.
     */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus)
	{
		Component c = null;
	
	    if (value != null && value instanceof DefaultMutableTreeNode)
		{
	    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
	    	Object obj = node.getUserObject();
	    	if(obj instanceof iCardTreeNode)
	    	{
	    		iCardTreeNode card = (iCardTreeNode)obj;
				// port numbers above 16 denote a station node
				if (card.port > 16)
				{
					jLabelPortNo.setText(String.format("   Station[%02d]", card.station+1));
					jLabelOS.setText("");
					jLabelQuicView.setText("");
				}
	    		else
				{
	    			jLabelPortNo.setText(String.format("      %02d-%02d           ", card.station+1, card.port+1));
					jLabelOS.setText(String.format("     %s       ", ClientFrame.m_rfb.a(card.station, card.port)));
					jLabelQuicView.setText(String.format("             %s", ClientFrame.m_rfb.d(card.station, card.port)));
				}
				// The shared panel may still be blue from the last highlighted row, so its
				// background is cleared first.
				panel.setBackground(null);
				
				// With no frame, dialog or current node there is nothing to compare against, so
				// the row is drawn unhighlighted.
				if (m_frm == null
					|| m_frm.m_AttributeDlg == null
					|| m_frm.m_AttributeDlg.m_current_node == null)
					return panel;

				// The dialog's current node is assumed to hold an iCardTreeNode; the highlight
				// follows that node and ignores the JTree's own selected and hasFocus flags.
				int curStation = ((iCardTreeNode)m_frm.m_AttributeDlg.m_current_node.getUserObject()).station;
				int curPort = ((iCardTreeNode)m_frm.m_AttributeDlg.m_current_node.getUserObject()).port;
				// A row counts as current only when both station and port match.
				if (curStation == card.station && curPort == card.port)
				{
					panel.setBackground(Color.BLUE);
					if (ClientFrame.m_rfb.m_iCard.m_nCurrentField == 1)
					{
						this.jLabelPortNo.setForeground(Color.WHITE);
						this.jLabelOS.setForeground(Color.YELLOW);
						this.jLabelQuicView.setForeground(Color.YELLOW);
					}
					else
					{
						this.jLabelPortNo.setForeground(Color.WHITE);
						this.jLabelQuicView.setForeground(Color.YELLOW);
						this.jLabelOS.setForeground(Color.YELLOW);
					}
					
				}
				else
				{
					// Non-current rows set black text so they do not keep the white and yellow
					// left by a highlighted row.
					this.jLabelPortNo.setForeground(Color.BLACK);
					this.jLabelQuicView.setForeground(Color.BLACK);
					this.jLabelOS.setForeground(Color.BLACK);
				}
				
				c = panel;
	    	}
	    }
		
		// Reached for null values, for nodes of another type, and for user objects that are not
		// iCardTreeNode.
		if( c == null)
            c = defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        
        return c;
	}

}

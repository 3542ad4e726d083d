/*
 * Shows the device's port table as a tree in a modal dialog. The tree is built once, from the
 * iCard that CRfbClient holds when the dialog opens. Each station is a parent row with one child
 * per port. The selection listener keeps m_current_node in step with the selected row so that
 * AttributeNodeRenderer can highlight it. The dialog does not refresh if a new table arrives while
 * it is open.
 */
package alvodor;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Modal port attribute dialog: the device's stations with their ports under a column header; the
 * selected row is m_current_node, which AttributeNodeRenderer highlights.
 */
public class CAttributeDlg extends JDialog {
    public DefaultMutableTreeNode m_current_node;
    public JTree m_tree;

    public CAttributeDlg(ClientFrame frm) {
        super(frm, ClientFrame.m_map.getString("Port Attributes"), true);
        getContentPane().setLayout(null);

        iCard card = ClientFrame.m_rfb.m_iCard;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        // With no port table yet, m_os is a zero-length array, so the tree has no rows.
        for (int s = 0; s < card.m_os.length; s++) {
            // a port of 0xFF marks the station row
            DefaultMutableTreeNode station = new DefaultMutableTreeNode(new iCardTreeNode(s, 0xFF));
            for (int p = 0; p < card.m_os[s].length; p++)
                station.add(new DefaultMutableTreeNode(new iCardTreeNode(s, p)));
            root.add(station);
        }
        m_tree = new JTree(root);
        m_tree.setRootVisible(false);
        m_tree.setShowsRootHandles(true);
        m_tree.setCellRenderer(new AttributeNodeRenderer(frm));
        // getRowCount is read again on each pass because expanding a station adds its port rows
        // below it. Those new rows are leaves, so expanding them does nothing and the loop ends
        // with every station open.
        for (int r = 0; r < m_tree.getRowCount(); r++)
            m_tree.expandRow(r);
        m_tree.addTreeSelectionListener(evt -> {
            // The repaint is needed because the renderer reads m_current_node rather than the
            // tree's own selection state.
            m_current_node = (DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
            m_tree.repaint();
        });

        AttributeTreeNodePanel header = new AttributeTreeNodePanel();
        header.setPreferredSize(new Dimension(380, 28));
        JScrollPane pane = new JScrollPane(m_tree);
        pane.setColumnHeaderView(header);
        getContentPane().add(pane);
        pane.setBounds(10, 10, 400, 300);

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog is centred on the screen: on 1920x1080 it lands at (1920-430)/2 = 745 and
        // (1080-360)/2 = 360.
        setBounds((d.width - 430) / 2, (d.height - 360) / 2, 430, 360);
    }
}

/*
 * Computes a container size for components stacked vertically with a 5-pixel gap, where the first
 * visible component counts at full preferred width and each later one adds half its width.
 * preferredLayoutSize recomputes the cached sizes, while minimumLayoutSize only reads them, so the
 * minimum stays zero until a preferred-size query has run. Both results add the container insets.
 */
package alvodor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class ClientLayout implements LayoutManager {
    private int gap = 5;

    private int minWidth = 0;
    private int minHeight = 0;
    private int prefWidth = 0;
    private int prefHeight = 0;

    public ClientLayout() {

    }

    public void addLayoutComponent(String name, Component comp) {

    }

    public void removeLayoutComponent(Component comp) {

    }

    /**
     * Two visible components of preferred size 100x20 and 60x30 give width 100 + 30 = 130 and
     * height 20 + 5 + 30 = 55. The i > 0 test checks the index, not the visible count, so an
     * invisible first component makes the next one add only half its width.
     */
    private void setSizes(Container parent) {
        int nComps = parent.getComponentCount();
        Dimension d = null;

        prefWidth = 0;
        prefHeight = 0;
        minWidth = 0;
        minHeight = 0;
        for (int i = 0; i < nComps; ++i) {
            Component c = parent.getComponent(i);
            if (c.isVisible()) {
                d = c.getPreferredSize();
                if (i > 0) {
                    prefWidth += d.width / 2;
                    prefHeight += gap;
                }
                else
                    prefWidth = d.width;
                prefHeight += d.height;
                minWidth = Math.max(c.getMinimumSize().width, minWidth);
                minHeight = prefHeight;
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        Dimension dim = new Dimension(0, 0);
        setSizes(parent);
        Insets insets = parent.getInsets();

        dim.width = prefWidth + insets.left + insets.right;
        dim.height = prefHeight + insets.top + insets.bottom;

        return dim;
    }

    public Dimension minimumLayoutSize(Container parent) {
        Dimension dim = new Dimension(0,0);
        Insets insets = parent.getInsets();

        dim.width = minWidth + insets.left + insets.right;
        dim.height = minHeight + insets.top + insets.bottom;

        return dim;
    }

    public void layoutContainer(Container parent) {
    }
}

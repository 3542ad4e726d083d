/*
 * Checks the logic behind the dialogs without a device: CSNDlg's length and checksum test,
 * ClientLayout's size arithmetic, CurvesTool's point slots and the curve derived from them, and
 * CsvUtil's reading of a tab-separated resource. Each test builds its own objects, and the one
 * static call takes fixed inputs, so the tests share no state.
 */
package alvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.junit.Test;

/** The rules the jobs rest on: serial check, window sizing, tone curves, tab-separated tables. */
public class RulesTest {
    @Test
    public void serialCheckRefusesWrongLengthAndWrongChecksum() {
        // Lengths 0, 19 and 21 are refused, and so is a 20-character serial whose checksum does
        // not match, so a serial must be 20 characters long and pass the checksum.
        assertFalse(CSNDlg.CheckSN(""));
        assertFalse(CSNDlg.CheckSN("ABCDEFGHIJKLMNOPQRS"));
        assertFalse(CSNDlg.CheckSN("ABCDEFGHIJKLMNOPQRSTU"));
        assertFalse(CSNDlg.CheckSN("ABCDEFGHIJKLMNOPQRST"));
        // Pins one CheckSum result for a fixed input and seed, so any change to the sum shows up
        // here.
        assertEquals(1, CSNDlg.CheckSum("AAAAAAAAAAAAAAA00000".getBytes(), 0x2220));
    }

    private static JPanel panel(int w, int h) {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(w, h));
        return p;
    }

    @Test
    public void clientLayoutStacksChildrenAndCountsHalfTheLaterWidths() {
        ClientLayout layout = new ClientLayout();
        JPanel parent = new JPanel(layout);
        JPanel first = panel(100, 20);
        parent.add(first);
        parent.add(panel(60, 30));
        // Before any preferred size is computed the minimum is 0 by 0. After preferredLayoutSize
        // it has height 55, so the minimum comes from what the last preferred computation left.
        assertEquals(new Dimension(0, 0), layout.minimumLayoutSize(parent));
        // Width is the first child's width plus half of each later one, 100 + 60/2 = 130. Height
        // is the summed heights plus 5, 20 + 30 + 5 = 55.
        assertEquals(new Dimension(130, 55), layout.preferredLayoutSize(parent));
        assertEquals(55, layout.minimumLayoutSize(parent).height);
        first.setVisible(false);
        // With the first child hidden the width is 60/2 = 30, so the halving follows the child's
        // position, not the first child's visibility; height drops to 30 + 5 = 35.
        assertEquals(new Dimension(30, 35), layout.preferredLayoutSize(parent));
    }

    @Test
    public void curvePassesThroughItsKeyPointsAndTheReducedTableSamplesEveryEighth() {
        CurvesTool tool = new CurvesTool();
        // With no points set, the reduced table runs from 0 to 31.
        for (int n = 0; n < 32; n++)
            assertEquals(n, (int)tool.getReducedCurvesTable(0)[n]);
        // y is measured downward, so 255 - 200 puts the point at output 200 for input 128.
        tool.processMouseEvent(0, CurvesTool.M_LPRESSED, 128, 255 - 200);
        tool.processMouseEvent(0, CurvesTool.M_LRELEASED, 128, 255 - 200);
        char[] curve = tool.getCurvesTable(0);
        assertEquals(200, (int)curve[128]);
        assertEquals(0, (int)curve[0]);
        assertEquals(255, (int)curve[255]);
        assertTrue(curve[64] > 64 && curve[64] < 200);
        // Each reduced entry n is curve[8n] / 8: entry 16 is 200 / 8 = 25, and entry 8 is
        // curve[64] / 8.
        assertEquals(25, (int)tool.getReducedCurvesTable(0)[16]);
        assertEquals(curve[64] / 8, (int)tool.getReducedCurvesTable(0)[8]);
    }

    @Test
    public void draggedPointStaysBetweenItsNeighbours() {
        CurvesTool tool = new CurvesTool();
        // The test reads points after later events, so it expects the tool's own table back. Slot
        // x / 16 holds a point, and -1 in column 0 marks an empty slot.
        int[][] points = tool.getPointsTable(0);
        tool.processMouseEvent(0, CurvesTool.M_LPRESSED, 64, 100);
        tool.processMouseEvent(0, CurvesTool.M_LRELEASED, 64, 100);
        tool.processMouseEvent(0, CurvesTool.M_LPRESSED, 128, 100);
        // Pressing at 128 takes the point in slot 8. Dragged left of its neighbour at 64, it must
        // not pass or replace that neighbour, so slot 8 is expected empty and slot 4 still at 64.
        tool.processMouseEvent(0, CurvesTool.M_MOVE, 40, 100);
        assertEquals(-1, points[8][0]);
        assertEquals(64, points[4][0]);
        tool.processMouseEvent(0, CurvesTool.M_MOVE, 100, 50);
        assertEquals(100, points[6][0]);
        // Slot 6 is 100 / 16, and the y is stored as 255 - 50 = 205.
        assertEquals(205, points[6][1]);
        tool.processMouseEvent(0, CurvesTool.M_LRELEASED, 100, 50);
        // Reset empties the slots and leaves the identity curve, so input 77 gives 77.
        tool.resetCurves(0);
        assertEquals(-1, points[6][0]);
        assertEquals(77, (int)tool.getCurvesTable(0)[77]);
    }

    @Test
    public void tabSeparatedTableGivesRowsColumnsCellsAndWholeColumns() throws Exception {
        CsvUtil csv = new CsvUtil("/alvodor/table.tsv");
        assertEquals(6, csv.getRowNum());
        assertEquals(3, csv.getColNum());
        // getString takes the row, then the column, both from zero, and keeps quotes as they stand
        // in the file; a column past the end gives null.
        assertEquals("\"Win\"", csv.getString(1, 1));
        // A quoted cell spread over two lines comes back with the line break removed.
        assertEquals("\"two" + "lines\"", csv.getString(2, 2));
        assertEquals("BSD", csv.getString(3, 1));
        assertEquals("\"last\"", csv.getString(5, 2));
        assertNull(csv.getString(1, 7));
        // getCol joins the whole column with commas, quoted or not, and an empty cell leaves two
        // commas side by side.
        assertEquals("\"id\",\"1\",\"2\",3,,\"4\"", csv.getCol(0));
        csv.CsvClose();
        // main runs after CsvClose with the same resource path and must not throw.
        CsvUtil.main(new String[] { "/alvodor/table.tsv" });
    }
}

/*
 * Checks that RowColumnLayout sizes each column to its widest component and each row to its
 * tallest, adds the gaps between them, and shares any space beyond the preferred size equally
 * among columns and rows.
 */
package galrovel.awt;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

public class PrintRowColumnLayoutTest {

    private static Component box(int w, int h) {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(w, h));
        p.setMinimumSize(new Dimension(w, h));
        return p;
    }

    @Test
    public void rowsAndColumnsTakeTheirOwnSizes() {
        JPanel panel = new JPanel(new RowColumnLayout(2, 2, 5, 3));
        Component a = box(10, 20), b = box(40, 10), c = box(30, 5), d = box(5, 5);
        panel.add(a);
        panel.add(b);
        panel.add(c);
        panel.add(d);
        assertEquals(new Dimension(30 + 5 + 40, 20 + 3 + 5), panel.getPreferredSize());

        panel.setSize(panel.getPreferredSize());
        panel.doLayout();
        assertEquals(new Rectangle(0, 0, 30, 20), a.getBounds());
        assertEquals(new Rectangle(35, 0, 40, 20), b.getBounds());
        assertEquals(new Rectangle(0, 23, 30, 5), c.getBounds());
        assertEquals(new Rectangle(35, 23, 40, 5), d.getBounds());

        // 85 by 38 is 10 wider and 10 taller than 75 by 28, so each column and each row grows by
        // 5: d then starts at 35+5=40 and 25+3=28, and is 45 by 10.
        panel.setSize(85, 38);
        panel.doLayout();
        assertEquals("extra space is shared equally", new Rectangle(40, 28, 45, 10), d.getBounds());
    }

    @Test
    public void zeroRowsMeansAsManyRowsAsNeeded() {
        JPanel panel = new JPanel(new RowColumnLayout(0, 1));
        panel.add(box(10, 10));
        panel.add(box(20, 15));
        panel.add(box(15, 5));
        // One column and three boxes make three rows: width 20, height 10+15+5, with no gaps.
        assertEquals(new Dimension(20, 30), panel.getPreferredSize());
    }
}

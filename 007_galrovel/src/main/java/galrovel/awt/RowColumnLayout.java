package galrovel.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Grid layout whose rows and columns keep their own sizes: each row is as high as its highest
 * component and each column as wide as its widest one. Components fill the grid row by row; with
 * rows 0 the number of rows follows from the columns and the component count, otherwise the number
 * of columns follows from the rows. Space beyond the preferred size is shared equally among the
 * rows and columns; too little space shrinks them in proportion.
 */
public class RowColumnLayout implements LayoutManager {

    private final int rows;
    private final int cols;
    private final int hgap;
    private final int vgap;

    public RowColumnLayout(int rows, int cols) {
        this(rows, cols, 0, 0);
    }

    public RowColumnLayout(int rows, int cols, int hgap, int vgap) {
        if (rows == 0 && cols == 0) {
            throw new IllegalArgumentException("rows and cols cannot both be zero");
        }
        this.rows = rows;
        this.cols = cols;
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /** @return {rows, columns} for n components */
    private int[] gridSize(int n) {
        if (rows > 0) {
            return new int[] {rows, Math.max(1, (n + rows - 1) / rows)};
        }
        return new int[] {Math.max(1, (n + cols - 1) / cols), cols};
    }

    /** @return {row heights, column widths} from the preferred or minimum sizes */
    private int[][] cellSizes(Container parent, boolean preferred) {
        int n = parent.getComponentCount();
        int[] grid = gridSize(n);
        int[] heights = new int[grid[0]];
        int[] widths = new int[grid[1]];
        for (int i = 0; i < n; i++) {
            int r = i / grid[1];
            int c = i % grid[1];
            if (r >= grid[0]) {
                break;
            }
            Component comp = parent.getComponent(i);
            Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
            heights[r] = Math.max(heights[r], d.height);
            widths[c] = Math.max(widths[c], d.width);
        }
        return new int[][] {heights, widths};
    }

    private static int sum(int[] values) {
        int s = 0;
        for (int i = 0; i < values.length; i++) {
            s += values[i];
        }
        return s;
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        int[][] sizes = cellSizes(parent, preferred);
        Insets in = parent.getInsets();
        return new Dimension(sum(sizes[1]) + (sizes[1].length - 1) * hgap + in.left + in.right,
                sum(sizes[0]) + (sizes[0].length - 1) * vgap + in.top + in.bottom);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    /** Shares available among the cells: extra space equally, missing space in proportion. */
    private static int[] fit(int[] sizes, int available) {
        int total = sum(sizes);
        int[] result = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            if (available >= total) {
                int extra = available - total;
                result[i] = sizes[i] + extra / sizes.length + (i < extra % sizes.length ? 1 : 0);
            } else {
                result[i] = total == 0 ? 0 : (int) ((long) sizes[i] * Math.max(available, 0) / total);
            }
        }
        return result;
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int n = parent.getComponentCount();
            int[][] sizes = cellSizes(parent, true);
            Insets in = parent.getInsets();
            int[] heights = fit(sizes[0], parent.getHeight() - in.top - in.bottom - (sizes[0].length - 1) * vgap);
            int[] widths = fit(sizes[1], parent.getWidth() - in.left - in.right - (sizes[1].length - 1) * hgap);
            int y = in.top;
            for (int r = 0; r < heights.length; r++) {
                int x = in.left;
                for (int c = 0; c < widths.length; c++) {
                    int i = r * widths.length + c;
                    if (i < n) {
                        parent.getComponent(i).setBounds(x, y, widths[c], heights[r]);
                    }
                    x += widths[c] + hgap;
                }
                y += heights[r] + vgap;
            }
        }
    }
}

/*
 * Stores a table layout's counts, per-row heights and per-column widths, and totals those arrays
 * into one Size.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class LayoutData {
    public short rowCount;
    public short columnCount;
    public short[] rowHeights;
    public short[] columnWidths;
    public Hashtable sizes;
    public Vector rows;

    /**
     * Starts with zero counts and null arrays and collections.
     */
    public LayoutData(Context context) {
        this.rowCount = 0;
        this.columnCount = 0;

        this.rowHeights = null;
        this.columnWidths = null;

        this.sizes = null;
        this.rows = null;
    }

    /**
     * Sums the stored rowHeights and columnWidths; both must be set first, since the
     * constructor leaves them null.
     */
    public final Size computeSize() {
        // Heights {10, 12} and widths {30, 40, 5} add 22 to height and 75 to width of a freshly
        // built Size.
        Size size = new Size();
        for (int i = 0; i < this.rowHeights.length; ++i) {
            size.height += this.rowHeights[i];
        }
        for (int j = 0; j < this.columnWidths.length; ++j) {
            size.width += this.columnWidths[j];
        }
        return size;
    }
}

package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class LayoutData {
    public short baseWidth;
    public short baseHeight;
    public short[] heights;
    public short[] widths;
    public Hashtable properties;
    public Vector children;

    public LayoutData(Context context) {
        this.baseWidth = 0;
        this.baseHeight = 0;

        this.heights = null;
        this.widths = null;

        this.properties = null;
        this.children = null;
    }

    /**
     * Sums the stored heights and widths; heights and widths must be set first, since the
     * constructor leaves them null.
     */
    public final Size computeSize() {
        Size size2 = new Size();
        for (int i = 0; i < this.heights.length; ++i) {
            final Size size = size2;
            size.height += this.heights[i];
        }
        for (int j = 0; j < this.widths.length; ++j) {
            final Size size3 = size2;
            size3.width += this.widths[j];
        }
        return size2;
    }
}

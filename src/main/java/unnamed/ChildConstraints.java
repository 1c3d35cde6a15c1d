package unnamed;

/**
 * Where a child sits in a Context grid: its top-left cell, how many cells it spans and its insets
 * inside that area.
 */
public final class ChildConstraints {
	public short col;
	public short row;
	public short colSpan;
	public short rowSpan;
	public short top;
	public short bottom;
	public short left;
	public short right;

	/**
	 * The default: cell 0, 0, one cell, no insets.
	 */
	public ChildConstraints(Context owner) {
		this(owner, (short) 0, (short) 0, (short) 1, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0);
	}

	/**
	 * Insets come in the order top, bottom, left, right. Spans count cells, so 1 covers only the
	 * starting cell.
	 */
	public ChildConstraints(Context owner, short col, short row, short colSpan, short rowSpan, short top, short bottom, short left, short right) {
		this.col = col;
		this.row = row;
		this.colSpan = colSpan;
		this.rowSpan = rowSpan;
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}
}

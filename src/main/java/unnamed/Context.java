/*
 * Arranges a group's children in a grid of rows and columns and reports the size that grid needs.
 * Each of layout, measure and getState builds a fresh LayoutData. In it, buildGrid assigns each
 * widget to one or more cells, placing constrained widgets first and then filling the rest, row by
 * row, into empty cells. computeSizes, which getState skips, makes each column width and row
 * height the largest share any widget asks of it. layout then walks the cells and sets each
 * widget's bounds once, at the top-left cell of its span. measure instead adds gaps and group
 * attributes to the size from LayoutData.computeSize. Constraints persist in a per-widget table
 * between calls.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Grid layout: places the children of a group in rows and columns, with optional
 * per-child cell constraints (position, span and insets).
 */
public final class Context extends LayoutManager {
    /**
     * Zero for maxColumns or maxRows means buildGrid derives that dimension from the child count.
     * A nonzero value is a starting size, not a hard limit, since spans and spilled children can
     * widen or lengthen the grid.
     */
    public int maxColumns;
    public int maxRows;
    /**
     * Maps each widget to its ChildConstraints. A widget with no entry is auto-placed into free
     * cells, and layout gives it a one-cell, zero-inset constraint.
     */
    private Hashtable cellConstraints = new Hashtable();

    /**
     * Both limits are zero, so buildGrid picks a roughly square grid.
     */
    public Context() {
        this.maxColumns = 0;
        this.maxRows = 0;
    }

    public Context(int maxColumns, int maxRows) {
        this.maxColumns = maxColumns;
        this.maxRows = maxRows;
    }

    /**
     * Builds the grid and sizes afresh on every call, so constraint changes show on the next
     * layout.
     */
    public final void layout(GroupElement group) {
        // Called with the shared Widget.gridOrigin, whose x and y are read below both to clamp the
        // offset and to subtract from each position.
        group.getScreenBounds(Widget.gridOrigin);
        LayoutData data = new LayoutData(this);
        this.buildGrid(data, group);
        this.computeSizes(data, group);
        int originY = 0;
        if (0 < Widget.gridOrigin.y) {
            originY = Widget.gridOrigin.y;
        }

        int originX = 0;
        if (0 < Widget.gridOrigin.x) {
            originX = Widget.gridOrigin.x;
        }

        int y = 0;

        // y and x accumulate each row's height or column's width plus one gap, so column c starts
        // after the widths of columns 0 to c-1 and c gaps.
        for (int row = 0; row < data.rowCount; ++row) {
            int x = 0;
            Vector rowCells = (Vector) data.rows.elementAt(row);

            for (int col = 0; col < data.columnCount; ++col) {
                Vector cell = (Vector) rowCells.elementAt(col);

                for (int k = 0; k < cell.size(); ++k) {
                    Widget widget = (Widget) cell.elementAt(k);
                    ChildConstraints constraints = this.getConstraints(widget);
                    if (constraints == null) {
                        // A widget without an entry is treated as occupying just this cell with no
                        // insets.
                        constraints = new ChildConstraints(this, (short) col, (short) row, (short) 1, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0);
                    }

                    // only the top-left cell of a widget's span positions it
                    if (constraints.col == col && constraints.row == row) {
                        // A span's extent includes the gaps between its cells, which are the
                        // inherited horizontalGap and verticalGap. For example, widths 40 and 30 with a
                        // gap of 4 give 74.
                        int cellWidth = 0;
                        int cellHeight = 0;

                        for (int c = col; c < col + constraints.colSpan; ++c) {
                            if (c > col) {
                                cellWidth += horizontalGap;
                            }

                            cellWidth += data.columnWidths[c];
                        }

                        for (int r = row; r < row + constraints.rowSpan; ++r) {
                            if (r > row) {
                                cellHeight += verticalGap;
                            }

                            cellHeight += data.rowHeights[r];
                        }

                        // The preferred size stored by computeSizes shrinks when the span is too
                        // small for it plus insets, but it is never stretched. For example, a span
                        // 50 wide, preferred width 45 and insets 4 and 3 give overflow 50 - 52 =
                        // -2, so the width becomes 43.
                        Size size = (Size) data.sizes.get(widget);
                        int overflow;
                        if ((overflow = cellWidth - (size.width + constraints.left + constraints.right)) < 0) {
                            size.width += overflow;
                        }

                        // Insets larger than the span can push the size below zero, so it is
                        // clamped.
                        if (size.width < 0) {
                            size.width = 0;
                        }

                        if ((overflow = cellHeight - (size.height + constraints.top + constraints.bottom)) < 0) {
                            size.height += overflow;
                        }

                        if (size.height < 0) {
                            size.height = 0;
                        }

                        // Positive origin components cancel out and negative ones shift the
                        // widget. A gridOrigin.x of 8 adds nothing, while a gridOrigin.x of -5
                        // moves it 5 to the right.
                        widget.setBounds(x + originX + constraints.left - Widget.gridOrigin.x, y + originY + constraints.top - Widget.gridOrigin.y, size.width, size.height);
                    }
                }

                x += data.columnWidths[col] + horizontalGap;
            }

            y += data.rowHeights[row] + verticalGap;
        }
    }

    /**
     * Repeats the grid and size passes of layout and turns them into the group's required size
     * without moving any widget.
     */
    public final Size measure(GroupElement group) {
        LayoutData data = new LayoutData(this);
        this.buildGrid(data, group);
        this.computeSizes(data, group);
        return this.computeContainerSize(data, group);
    }

    /**
     * If any argument equals -1, all the others are discarded and a ChildConstraints from its
     * one-argument constructor is stored. Otherwise every value is narrowed to short. The entry
     * replaces any earlier one for the widget.
     */
    public final void setConstraints(Widget widget, int col, int row, int colSpan, int rowSpan, int top, int bottom, int left, int right) {
        ChildConstraints constraints;
        if (col != -1 && row != -1 && colSpan != -1 && rowSpan != -1 && top != -1 && bottom != -1 && left != -1 && right != -1) {
            constraints = new ChildConstraints(this, (short) col, (short) row, (short) colSpan, (short) rowSpan, (short) top, (short) bottom, (short) left, (short) right);
        } else {
            constraints = new ChildConstraints(this);
        }

        this.setConstraintsFor(widget, constraints);
    }

    public final void setConstraintsFor(Widget widget, ChildConstraints constraints) {
        // A null constraints leaves the existing entry in place, so it cannot clear one.
        if (constraints != null) {
            this.cellConstraints.put(widget, constraints);
        }
    }

    private ChildConstraints getConstraints(Widget widget) {
        return (ChildConstraints) this.cellConstraints.get(widget);
    }

    private void buildGrid(LayoutData data, GroupElement group) {
        int childCount;
        // With no children and no row limit, the grid has no rows and no cell lists; with a row
        // limit it is built below as maxRows by maxColumns empty cells.
        if ((childCount = group.getChildCount()) == 0 && this.maxRows == 0) {
            // columnCount may still be nonzero here, but with rowCount zero the row loops of
            // layout and computeSizes never read the null rows.
            data.rowCount = (short) this.maxRows;
            data.columnCount = (short) this.maxColumns;
            data.rows = null;
            return;
        }

        int rows = this.maxRows;
        int columns = this.maxColumns;
        if (rows == 0 && columns == 0) {
            // roughly square grid
            int side = BytecodeReader.sqrt(childCount);
            columns = side;
            rows = side;
            if (side * columns < childCount) {
                while (rows * columns < childCount) {
                    ++rows;
                }
            }
        } else if (rows == 0) {
            // Only maxColumns is given, so rows is the ceiling of childCount over columns. For
            // example, 7 children in 3 columns give 3 rows.
            if (childCount % columns != 0) {
                rows = childCount / columns + 1;
            } else {
                rows = childCount / columns;
            }
        } else if (columns == 0) {
            // Only maxRows is given, so columns is the ceiling of childCount over rows. When both
            // limits are nonzero they are used as they stand.
            if (childCount % rows != 0) {
                columns = childCount / rows + 1;
            } else {
                columns = childCount / rows;
            }
        }

        // Three levels of Vector: the grid holds rows, a row holds cells, and a cell holds every
        // widget assigned to it, so overlapping spans share a cell.
        Vector grid = new Vector(4);

        // first place the children with explicit cell constraints
        for (int i = 0; i < childCount; ++i) {
            Widget widget = group.getChild(i);
            ChildConstraints constraints;
            if ((constraints = this.getConstraints(widget)) != null) {
                // rowEnd and colEnd are exclusive. The grid and each spanned row are padded with
                // empty cells first, so elementAt stays in range, and the widget goes into every
                // cell it spans.
                int rowEnd = constraints.row + constraints.rowSpan;
                int colEnd = constraints.col + constraints.colSpan;
                this.ensureSize(grid, rowEnd);

                for (int row = constraints.row; row < rowEnd; ++row) {
                    Vector rowCells = (Vector) grid.elementAt(row);
                    this.ensureSize(rowCells, colEnd);

                    for (int col = constraints.col; col < colEnd; ++col) {
                        ((Vector) rowCells.elementAt(col)).addElement(widget);
                    }
                }
            }
        }

        // then fill the remaining children into the free cells, row by row
        int col = 0;
        // col and row are a cursor kept across children. Each auto-placed child searches on from
        // just after the previous one and never goes back to an earlier free cell. Cells taken by
        // constrained widgets are skipped because they are not empty.
        int row = 0;

        for (int i = 0; i < childCount; ++i) {
            Widget widget = group.getChild(i);
            if (this.getConstraints(widget) == null) {
                boolean placed = false;

                while (!placed) {
                    // Each pass makes sure the cursor's row exists with at least columns cells, so
                    // filling past the computed rows simply adds rows.
                    this.ensureSize(grid, row + 1);
                    Vector rowCells = (Vector) grid.elementAt(row);
                    this.ensureSize(rowCells, columns);

                    for (; col < columns; ++col) {
                        Vector cell;
                        if ((cell = (Vector) rowCells.elementAt(col)).size() == 0) {
                            cell.addElement(widget);
                            placed = true;
                            // The next child starts after this cell, since break skips the loop's
                            // own increment.
                            ++col;
                            break;
                        }
                    }

                    // The end of the row was reached, either by placing into its last cell or by
                    // finding the row full, so the cursor wraps to the next row.
                    if (col == columns) {
                        col = 0;
                        ++row;
                    }
                }
            }
        }

        // Pads with empty rows so a grid with few children still has the requested number. These
        // rows get their cells in the padding below.
        if (grid.size() < rows) {
            this.ensureSize(grid, rows);
        }

        // Spans and children spilled past the last row make the grid larger than rows by columns.
        rows = grid.size();
        for (int i = 0; i < rows; ++i) {
            columns = Math.max(columns, ((Vector) grid.elementAt(i)).size());
        }

        for (int i = 0; i < rows; ++i) {
            Vector rowCells;
            // Every row is padded to the common width, which layout and computeSizes rely on when
            // indexing any column of any row.
            if ((rowCells = (Vector) grid.elementAt(i)).size() < columns) {
                this.ensureSize(rowCells, columns);
            }
        }

        data.rowCount = (short) rows;
        data.columnCount = (short) columns;
        data.rows = grid;
    }

    private void computeSizes(LayoutData data, GroupElement group) {
        int childCount = group.getChildCount();
        // Preferred sizes are fetched once per child and shared by all cells the child spans.
        // layout later resizes these same Size objects.
        Hashtable sizes = new Hashtable();

        for (int i = 0; i < childCount; ++i) {
            Widget widget;
            Size preferred = (widget = group.getChild(i)).getPreferredSize();
            sizes.put(widget, preferred);
        }

        // The arrays start at zero, so a row or column with no widgets stays zero high or wide.
        short[] rowHeights = new short[data.rowCount];
        short[] colWidths = new short[data.columnCount];
        int horizontalInsets = 0;
        int verticalInsets = 0;

        for (int row = 0; row < data.rowCount; ++row) {
            for (int col = 0; col < data.columnCount; ++col) {
                Vector cell = (Vector) ((Vector) data.rows.elementAt(row)).elementAt(col);
                int size = cell.size();

                for (int k = 0; k < size; ++k) {
                    Widget widget = (Widget) cell.elementAt(k);
                    Size preferred = (Size) sizes.get(widget);
                    ChildConstraints constraints;
                    // Insets are reset for each widget so an unconstrained widget does not inherit
                    // the previous one's.
                    horizontalInsets = 0;
                    verticalInsets = 0;
                    if ((constraints = this.getConstraints(widget)) != null) {
                        horizontalInsets = constraints.left + constraints.right;
                        verticalInsets = constraints.bottom + constraints.top;
                    }

                    int cellWidth = preferred.width + horizontalInsets;
                    int cellHeight = preferred.height + verticalInsets;
                    if (constraints != null) {
                        // spread a spanning widget over its cells
                        cellWidth /= constraints.colSpan;
                        cellHeight /= constraints.rowSpan;
                        if (constraints.col != col || constraints.row != row) {
                            cellWidth -= horizontalGap;
                            cellHeight -= verticalGap;
                        }
                    }

                    // Each column keeps the widest request among its cells and each row the
                    // tallest.
                    if (cellWidth > colWidths[col]) {
                        colWidths[col] = (short) cellWidth;
                    }

                    if (cellHeight > rowHeights[row]) {
                        rowHeights[row] = (short) cellHeight;
                    }
                }
            }
        }

        data.sizes = sizes;
        data.columnWidths = colWidths;
        data.rowHeights = rowHeights;
    }

    private Size computeContainerSize(LayoutData data, GroupElement group) {
        Size size = data.computeSize();
        // Four entries of the group's attributes are added to each axis on top of the cell sizes.
        size.width += group.attributes[19] + group.attributes[20] + group.attributes[15] + group.attributes[17];
        size.height += group.attributes[21] + group.attributes[22] + group.attributes[16] + group.attributes[18];

        // A gap is added only between rows and between columns, so 3 rows with a verticalGap of 4
        // add 8 and a single row adds none.
        for (int row = 0; row < data.rowCount; ++row) {
            if (row > 0) {
                size.height += verticalGap;
            }
        }

        for (int col = 0; col < data.columnCount; ++col) {
            if (col > 0) {
                size.width += horizontalGap;
            }
        }

        return size;
    }

    private void ensureSize(Vector vector, int size) {
        // Appends empty Vectors until size is reached, never shrinks and ignores null. The new
        // elements serve as rows or as cells depending on the vector passed.
        if (vector != null && vector.size() < size) {
            int oldSize = vector.size();
            vector.ensureCapacity(size);

            for (int i = oldSize; i < size; ++i) {
                vector.addElement(new Vector());
            }
        }
    }

    public final void removeChild(Widget widget) {
    }

    public final Object[] getState(GroupElement group) {
        int childCount;
        // No children or an empty grid give null. Only the cell assignment is reported, so
        // computeSizes is not run.
        if ((childCount = group.getChildCount()) <= 0) {
            return null;
        }

        LayoutData data = new LayoutData(this);
        this.buildGrid(data, group);
        if (data.rowCount > 0 && data.columnCount > 0) {
            // state holds the constant 3, the child count, the row and column counts, and a flat
            // cell array in row-major order.
            int cellCount = data.rowCount * data.columnCount;
            Object[] state = new Object[5];
            state[0] = new Integer(3);
            state[1] = new Integer(childCount);
            state[2] = new Integer(data.rowCount);
            state[3] = new Integer(data.columnCount);
            Object[] cells;
            state[4] = cells = new Object[cellCount];

            for (int i = 0; i < cells.length; ++i) {
                cells[i] = null;
            }

            for (int row = 0; row < data.rowCount; ++row) {
                Vector rowCells = (Vector) data.rows.elementAt(row);

                for (int col = 0; col < data.columnCount; ++col) {
                    Vector cell;
                    int size = (cell = (Vector) rowCells.elementAt(col)).size();

                    for (int k = 0; k < size; ++k) {
                        Widget widget = (Widget) cell.elementAt(k);
                        // row * columnCount + col flattens the grid, so with 3 columns, row 1
                        // column 2 is slot 5. A cell with several widgets keeps the last one's
                        // attributes, a spanning widget fills every slot it covers, and empty
                        // cells stay null.
                        cells[row * data.columnCount + col] = widget.attributes;
                    }
                }
            }

            return state;
        }
        return null;
    }
}

/*
 * Plain holder for a cell's payload object, x/y offsets, code and type byte.
 */
package unnamed;

public final class Cell {
	public Object data;
	public int offsetY, code;
	public int offsetX;
	public byte type;
}

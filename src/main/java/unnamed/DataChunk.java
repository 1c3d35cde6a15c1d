/*
 * Panel built with the given id and first argument 2, tagged kind 5, exposing a byte buffer.
 */
package unnamed;

public final class DataChunk extends Panel {

	public int length;

	public byte[] data;

	public int count;

	public DataChunk(int id) {
		super(2, id);
		this.kind = 5;
	}

	public final byte[] getData() {
		return data;
	}
}

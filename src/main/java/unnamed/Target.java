package unnamed;

/**
 * A package the canvas shows: its id and its bytes.
 */
public final class Target {
	public int id;
	public byte[] data;

	public Target(int id, byte[] data) {
		this.id = id;
		this.data = data;
	}
}

package unnamed;

/**
 * A target the canvas shows: its id and the bytes of its package (null until Client.load has them).
 */
public final class Target {
	public int id;
	public byte[] data;

	/**
	 * data may be null: the target is known before its package arrives.
	 */
	public Target(int id, byte[] data) {
		this.id = id;
		this.data = data;
	}
}

package unnamed;

/**
 * The path of a particle group: set up by numbered parameters, then asked for the positions of
 * one particle.
 */
public interface Configurable {
	/**
	 * Called before computePath; what each index means depends on the implementation.
	 */
	public void setParam(int index, int value);

	/**
	 * Returns n absolute positions {x, y}, one per frame, starting from (x, y).
	 */
	public int[][] computePath(int x, int y, int n, LcgRandom random);
}

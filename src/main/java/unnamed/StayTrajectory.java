package unnamed;

/**
 * A particle that stays where it appears; it takes no parameters.
 */
public final class StayTrajectory implements Configurable {
	public final void setParam(int index, int value) {
	}

	/**
	 * Every one of the n points is the start position; random is never read.
	 */
	public final int[][] computePath(int x, int y, int n, LcgRandom random) {
		int[][] points = new int[n][2];
		for (int i = 0; i < n; i++) {
			points[i][0] = x;
			points[i][1] = y;
		}
		return points;
	}
}

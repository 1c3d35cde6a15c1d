package unnamed;

/**
 * A double helix: each particle takes one of two strands, half a turn apart, at random. It takes
 * the parameters of HelixTrajectory.
 */
public final class Helix2Trajectory implements Configurable {
	private HelixTrajectory helix = new HelixTrajectory();

	public final void setParam(int index, int value) {
		this.helix.setParam(index, value);
	}

	public final int[][] computePath(int x, int y, int n, LcgRandom random) {
		// Phase 0 or 180 puts the strands opposite each other. The strand is drawn before trace
		// draws its angle jitter.
		return this.helix.trace(x, y, n, random, random.nextBounded(2) * 180);
	}
}

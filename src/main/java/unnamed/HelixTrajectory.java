package unnamed;

/**
 * A helix seen at a slant: the particle circles a centre that moves along a straight axis, so its
 * path loops. Parameters: 0 radius and 1 its growth per frame in pixels, 2 the centre's speed in
 * hundredths of a pixel per frame, 3 the turn per frame, 4 the axis angle and 5 its jitter, all
 * three in hundredths of a degree (counter-clockwise, 0 to the right).
 */
public final class HelixTrajectory implements Configurable {
	private int radius;
	private int radiusGrowth;
	private int speed;
	private int turn;
	private int angle;
	private int angleJitter;

	public final void setParam(int index, int value) {
		switch (index) {
		case 0:
			this.radius = value;
			return;
		case 1:
			this.radiusGrowth = value;
			return;
		case 2:
			this.speed = value;
			return;
		case 3:
			// Stored in whole degrees, so 1550 becomes 15 and fractions are dropped.
			this.turn = value / 100;
			return;
		case 4:
			this.angle = value / 100;
			return;
		case 5:
			this.angleJitter = value / 100;
			return;
		}
	}

	public final int[][] computePath(int x, int y, int n, LcgRandom random) {
		return trace(x, y, n, random, 0);
	}

	/**
	 * The path starting at the given phase (degrees) on the circle.
	 */
	final int[][] trace(int x, int y, int n, LcgRandom random, int phase) {
		int deg = this.angle;
		if (this.angleJitter > 0) {
			// Jitter 10 gives an offset from -10 to 9 degrees.
			deg += random.nextBounded(this.angleJitter * 2) - this.angleJitter;
		}
		// The trig values are divided by 10000, so they are taken as scaled by 10000. Speed 300 at
		// 90 degrees then moves the centre 3 pixels up each frame.
		int vx = this.speed * BytecodeReader.cos(deg) / 10000;
		int vy = this.speed * BytecodeReader.sin(deg) / 10000;
		int r = this.radius;
		int[][] points = new int[n][2];
		// The centre is kept in hundredths of a pixel; the radius is in whole pixels.
		int cx = x * 100;
		int cy = y * 100;
		for (int i = 0; i < n; i++) {
			points[i][0] = cx / 100 + r * BytecodeReader.cos(phase) / 10000;
			// Screen y grows downward, so positive sine moves the point up.
			points[i][1] = cy / 100 - r * BytecodeReader.sin(phase) / 10000;
			cx += vx;
			// Subtracted because screen y grows downward, so angles run counter-clockwise.
			cy -= vy;
			phase += this.turn;
			r += this.radiusGrowth;
		}
		return points;
	}
}

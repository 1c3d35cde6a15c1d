package unnamed;

/**
 * A throw: the particle leaves at a speed and angle and gravity bends its path down. Parameters:
 * 0 speed and 2 gravity in hundredths of a pixel per frame, 1 speed jitter (as Trajectory's: 50 gives
 * about plus or minus 25), 3 angle and 4 its jitter in hundredths of a degree (counter-clockwise, 0 to
 * the right).
 */
public final class ParabolaTrajectory implements Configurable {
	private int speed;
	private int speedJitter;
	private int gravity;
	private int angle;
	private int angleJitter;

	public final void setParam(int index, int value) {
		switch (index) {
		case 0:
			this.speed = value;
			return;
		case 1:
			this.speedJitter = value;
			return;
		case 2:
			this.gravity = value;
			return;
		case 3:
			// Angles are kept in whole degrees: 4550 becomes 45.
			this.angle = value / 100;
			return;
		case 4:
			this.angleJitter = value / 100;
			return;
		}
	}

	public final int[][] computePath(int x, int y, int n, LcgRandom random) {
		int spd = this.speed;
		if (spd > 0) {
			// Jitter applies only to a positive speed.
			spd += (random.nextBounded(100) - 50) * this.speedJitter / 100;
		}
		int deg = this.angle;
		if (this.angleJitter > 0) {
			deg += random.nextBounded(this.angleJitter * 2) - this.angleJitter;
		}
		int vx = spd * BytecodeReader.cos(deg) / 10000;
		int vy = spd * BytecodeReader.sin(deg) / 10000;
		int[][] points = new int[n][2];
		// Positions are kept in hundredths so slow speeds add up: vx 150 gives x 0, 1, 3, 4 from x
		// 0.
		int px = x * 100;
		int py = y * 100;
		for (int i = 0; i < n; i++) {
			// The first point is the start, before any motion.
			points[i][0] = px / 100;
			points[i][1] = py / 100;
			px += vx;
			// Screen y grows downward: the rise is subtracted, gravity eats it away.
			py -= vy;
			vy -= this.gravity;
		}
		return points;
	}
}

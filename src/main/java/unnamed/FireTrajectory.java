package unnamed;

/**
 * A flame: the particle rises and flickers from side to side. Parameters, in hundredths of a
 * pixel per frame: 0 rising speed, 1 speed jitter (as Trajectory's: 50 gives about plus or minus 25),
 * 2 the most it drifts sideways in a frame, 3 the speed it gains each frame.
 */
public final class FireTrajectory implements Configurable {
	private int speed;
	private int speedJitter;
	private int sway;
	private int acceleration;

	public final void setParam(int index, int value) {
		switch (index) {
		case 0:
			this.speed = value;
			return;
		case 1:
			this.speedJitter = value;
			return;
		case 2:
			this.sway = value;
			return;
		case 3:
			this.acceleration = value;
			return;
		}
	}

	public final int[][] computePath(int x, int y, int n, LcgRandom random) {
		int spd = this.speed;
		// Jitter applies only to a positive speed. With speed 200 and jitter 50, the draw 0..99
		// becomes -50..49, then -25..24, so the speed lands between 175 and 224.
		if (spd > 0) {
			spd += (random.nextBounded(100) - 50) * this.speedJitter / 100;
		}
		int[][] points = new int[n][2];
		// The position is kept in hundredths so that sub-pixel speeds add up.
		int px = x * 100;
		int py = y * 100;
		for (int i = 0; i < n; i++) {
			points[i][0] = px / 100;
			points[i][1] = py / 100;
			// Screen y grows downward, so subtracting moves the flame up.
			py -= spd;
			if (this.sway > 0) {
				// With sway 3 the step is -3 to 3 hundredths.
				px += random.nextBounded(this.sway * 2 + 1) - this.sway;
			}
			spd += this.acceleration;
		}
		return points;
	}
}

/*
 * Generates a particle path from five parameters: amplitude, amplitude jitter, per-step decay,
 * angle and angle jitter.
 */
package unnamed;

public final class Trajectory implements Configurable {
	private int amplitude;
	private int amplitudeJitter;
	private int decay;
	private int angle;
	private int angleJitter;

	public final void setParam(int index, int value) {
		switch (index) {
		case 0:
			this.amplitude = value;
			return;
		case 1:
			this.amplitudeJitter = value;
			return;
		case 2:
			this.decay = value;
			return;
		case 3:
			// Stored divided by 100, so 4500 becomes 45.
			angle = value / 100;
			return;
		case 4:
			angleJitter = value / 100;
			return;
		}
	}

	public final int[][] computePath(int x, int y, int count, LcgRandom random) {
		int amp;
		if ((amp = this.amplitude) > 0) {
			amp += (random.nextBounded(100) - 50) * this.amplitudeJitter / 100;
		}
		int dir = this.angle;
		if (this.angleJitter > 0) {
			dir += random.nextBounded(this.angleJitter * 2) - this.angleJitter;
		}
		int deg = dir % 360;
		int spd = amp;
		int dec = this.decay;
		int[][] points = new int[count][2];
		// Positions are kept scaled by 100 so that small steps add up, so x 3 starts at 300 and is
		// reported as 3.
		int px = x * 100;
		int py = y * 100;
		for (int i = 0; i < count; i++) {
			points[i][0] = px / 100;
			points[i][1] = py / 100;
			px += spd * BytecodeReader.cos(deg) / 10000;
			py -= spd * BytecodeReader.sin(deg) / 10000;
			// Speed changes by decay on every step, so a negative decay slows the particle down.
			spd += dec;
		}
		return points;
	}
}

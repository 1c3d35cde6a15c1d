package unnamed;

/**
 * Big-endian reads from the script bytecode, and the integer math the movers use: sin and cos
 * scaled by 10000 for whole degrees, square root and distance.
 */
public final class BytecodeReader {

	/** sin of 0 to 90 degrees, times 10000. */
	private static final short[] SIN = {
		0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564,
		1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924, 3090, 3256,
		3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848,
		5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293,
		6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547,
		7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572,
		8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336,
		9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816,
		9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986, 9994, 9998,
		10000
	};

	public static final int readInt(byte[] b, int off) {
		// Each byte is masked so sign extension stays out of the higher bits; b must hold off + 3.
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
	}

	public static final short readShort(byte[] b, int off) {
		// The cast keeps the sign: bytes FF FE read as -2.
		return (short) ((b[off] & 0xFF) << 8 | b[off + 1] & 0xFF);
	}

	/** sin(deg) * 10000 for any whole number of degrees. */
	public static final int sin(int deg) {
		// Java's % keeps the dividend's sign, so -30 stays -30 here and becomes 330 after the
		// fix-up.
		deg %= 360;
		if (deg < 0) {
			deg += 360;
		}
		if (deg <= 90) {
			return SIN[deg];
		}
		if (deg <= 180) {
			// The quadrants mirror the 0 to 90 table; for example, sin(150) reads SIN[30], which
			// is 5000.
			return SIN[180 - deg];
		}
		if (deg <= 270) {
			return -SIN[deg - 180];
		}
		return -SIN[360 - deg];
	}

	/** cos(deg) * 10000 for any whole number of degrees. */
	public static final int cos(int deg) {
		return sin(deg + 90);
	}

	/** The integer square root (rounded down); 0 for n <= 0. */
	public static final int sqrt(int n) {
		return sqrt((long) n);
	}

	private static int sqrt(long n) {
		if (n <= 0L) {
			return 0;
		}
		// Newton's method, counting down from n until the next guess stops shrinking. For n = 10
		// the guesses are 10, 5, 3, 3, giving 3.
		long r = n;
		long next = (r + 1L) / 2L;
		while (next < r) {
			r = next;
			next = (r + n / r) / 2L;
		}
		return (int) r;
	}

	/** The straight-line distance between two points, rounded down. */
	public static final int distance(int x1, int y1, int x2, int y2) {
		// For example, (0, 0) to (3, 4) gives 5.
		long dx = x2 - x1;
		long dy = y2 - y1;
		return sqrt(dx * dx + dy * dy);
	}

	/** The distance between two points, masked with mask (PathMover hands it to its panel). */
	public static final int distance(int x1, int y1, int x2, int y2, int mask) {
		return distance(x1, y1, x2, y2) & mask;
	}
}

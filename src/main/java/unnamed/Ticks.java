package unnamed;

/** Milliseconds since the first call: the clock PathMover times its moves with. */
public final class Ticks {
	private static long startTime;

	public static final int now() {
		if (startTime == 0L) {
			startTime = System.currentTimeMillis();
		}
		// The int wraps after about 24.8 days of running.
		return (int) (System.currentTimeMillis() - startTime);
	}
}

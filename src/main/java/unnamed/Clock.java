/*
 * Reports a clock running five times system speed from its first reading, so 2 s of real time
 * after that reads start plus 10 s.
 */
package unnamed;

// 时钟
public class Clock {
	// 开始时间
	private static long startTime;

	// 构造函数
	public Clock() {
		startTime = 0L;
	}

	// 使用时间
	public static long scaledTime() {
		if (startTime == 0L)
			startTime = System.currentTimeMillis();
		long elapsed = System.currentTimeMillis() - startTime;
		return startTime + elapsed * 5;
	}
}

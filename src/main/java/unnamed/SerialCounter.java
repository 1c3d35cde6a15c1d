package unnamed;

// 序列号那个类
public final class SerialCounter {
	// 值
	private int value;

	// 构造函数
	public SerialCounter() {
		// Numbering starts at 1, so the first call to next() returns 1 and 0 is never handed out.
		value = 1;
	}

	// 下一个
	public final synchronized int next() {
		// Post-increment returns the current value and then advances it; synchronized keeps two
		// threads from getting the same number.
		return this.value++;
	}
}

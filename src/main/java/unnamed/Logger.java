package unnamed;

public final class Logger {

	public static final void log(String s) {
		System.out.println(s);
	}

	/** Prints a script's int array as "[a, b, c]" (null prints "null"). */
	public static final void log(int[] values) {
		if (values == null) {
			System.out.println("null");
			return;
		}
		// An empty array prints "[]".
		StringBuffer sb = new StringBuffer("[");
		for (int i = 0; i < values.length; i++) {
			// The separator goes before every element but the first.
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(values[i]);
		}
		System.out.println(sb.append(']').toString());
	}
}

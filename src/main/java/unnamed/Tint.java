package unnamed;

/** The colour scripts set for tinting the view (native 20740). */
public final class Tint {
	/**
	 * Packed as red << 16 | green << 8 | blue where all three are read together.
	 */
	public static int red;
	public static int green;
	public static int blue;
}

package unnamed;

/**
 * Colours scripts read and replace; defaultColors serve while no palette is active.
 */
public final class Palette {
	public static int[] defaultColors;

	private int[] colors;

	public final int[] getColors() {
		return this.colors;
	}

	public final void setColors(int[] colors) {
		// The array is kept as given, not copied.
		this.colors = colors;
	}
}

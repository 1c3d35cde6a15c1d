package unnamed;

/** The palette in use; null: Palette.defaultColors. */
public final class Palettes {
	/**
	 * Static: one palette is active for the whole program.
	 */
	public static Palette active;
}

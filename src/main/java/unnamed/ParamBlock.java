package unnamed;

public final class ParamBlock {

	/**
	 * All arguments are ignored; the object holds no state.
	 */
	public ParamBlock(ResourceCache res, String name, int width, int height, int flags1, int flags2) {
	}
}

package unnamed;

/**
 * One particle of a burst: the frame it appears at, the image (an action of its sheet's Layout) it
 * shows, and its position for each frame of its life.
 */
public final class Particle {
	public int startFrame;
	public int imageIndex;
	/**
	 * One x, y pair per frame, from startFrame on.
	 */
	public int[][] positions;

	/**
	 * The sheet is not kept; its Layout is reached through the player.
	 */
	public Particle(SpriteSheet host) {
	}
}

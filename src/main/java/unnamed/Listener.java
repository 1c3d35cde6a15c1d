package unnamed;

/**
 * Told by an AnimatedSprite that has no owning script when its play reaches the point it was started for.
 */
public interface Listener {
	public void onNotify(int selector, int uid, Object data);
}

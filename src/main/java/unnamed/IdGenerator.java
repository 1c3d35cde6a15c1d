package unnamed;

/** Hands out increasing ids from 1 (Sprite2 shares one through Sprite2.idGenerator). */
public final class IdGenerator {
	private int last;

	public final synchronized int next() {
		return ++last;
	}
}

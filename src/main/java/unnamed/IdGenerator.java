package unnamed;

/** Hands out increasing ids from 1 (AnimatedSprite shares one through AnimatedSprite.idGenerator). */
public final class IdGenerator {
	private int last;

	public final synchronized int next() {
		// Synchronized so that two threads never get the same id. The first id is 1.
		return ++last;
	}
}

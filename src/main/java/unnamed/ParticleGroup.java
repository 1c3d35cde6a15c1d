package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One burst group of a particle sheet: how many particles appear when, where, with which image
 * and along which path.
 */
public final class ParticleGroup {
	private final SpriteSheet host;
	public int startFrame;
	public int burstCount;
	public int spacing;
	public int count;
	public int countJitter;
	public int imageIndex;
	public int x;
	public int xJitter;
	public int y;
	public int yJitter;
	public int steps;
	public int stepsJitter;
	public Configurable trajectory;

	public ParticleGroup(SpriteSheet host) {
		this.host = host;
	}

	/**
	 * Reads shorts for start frame, burst count, spacing (frames between bursts), count and its
	 * jitter, image index, x and its jitter, y and its jitter, steps (path length) and its
	 * jitter; then the path: its UTF name, a count byte and that many int parameters, given to
	 * the path as setParam(0..count-1). An unknown path name still has its parameters read.
	 */
	public final void read(DataInputStream stream) throws IOException {
		// Each field is a signed short, -32768 to 32767.
		this.startFrame = stream.readShort();
		this.burstCount = stream.readShort();
		this.spacing = stream.readShort();
		this.count = stream.readShort();
		this.countJitter = stream.readShort();
		this.imageIndex = stream.readShort();
		this.x = stream.readShort();
		this.xJitter = stream.readShort();
		this.y = stream.readShort();
		this.yJitter = stream.readShort();
		this.steps = stream.readShort();
		this.stepsJitter = stream.readShort();
		this.trajectory = SpriteSheet.createPathFor(this.host, stream.readUTF());
		// & 0xFF reads the count as 0 to 255 rather than signed.
		int params = stream.readByte() & 0xFF;
		for (int i = 0; i < params; i++) {
			int value = stream.readInt();
			// Values are read even with no path, so the stream stays lined up for what follows.
			if (this.trajectory != null) {
				this.trajectory.setParam(i, value);
			}
		}
	}
}

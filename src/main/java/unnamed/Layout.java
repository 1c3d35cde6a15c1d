package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animation set (an AnimatedSprite's frames): images, layers, frames and actions, read from a file of
 * blocks. Resources loads it by name.
 * <p>
 * The file is a run of blocks up to its end, big-endian as DataInputStream reads it. A block is a
 * four-character tag (four one-byte characters), an int payload length and the payload; a block
 * with an unknown tag is skipped. LAYR must come before FRAM; the other blocks may come in any order.
 * <ul>
 * <li>"HEAD" (HeaderBlock): version byte, offsetX short, offsetY short, flags byte, colour depth
 * byte. Every piece is drawn shifted by the offset; the flags byte is the value the script reads
 * (getValue).</li>
 * <li>"CACT" (TagTable): count byte, then per entry four one-byte characters and a value byte: the
 * action tags (tag to action index), kept in tags.</li>
 * <li>"IMAG": count byte, then per image the UTF name of a PNG (without ".png") and the width and
 * height of one of its frames (shorts); each is loaded with Bitmap.load(name, width, height).</li>
 * <li>"LAYR": UTF name of the layer set (layerSet), count byte, then each layer's id (short), in
 * drawing order.</li>
 * <li>"FRAM": count short, then per frame, for each layer in LAYR order, one piece: image byte (-1:
 * the layer is empty in this frame), cell short (frame of that image), x short, y short (the top
 * left corner relative to the origin).</li>
 * <li>"ACTN": count byte, then per action its bounds x, y, width, height (shorts, relative to the
 * origin), a step count byte and per step a frame index (short) and the ticks it shows (byte).</li>
 * </ul>
 * Mirroring flips each piece about the origin's vertical line: its x becomes -(x + width) and its
 * image is drawn mirrored.
 */
public final class Layout {
	public String resource;
	public boolean mirrored;
	/** The table AnimatedSprite hands over just before painting; it draws in the layer slots. */
	public LayerTable effects;
	/** The table built on this layout (LayerTable registers itself here). */
	public LayerTable layerTable;
	/** The frame the last paint drew. */
	public int frameIndex;
	public String layerSet;
	public int layerCount;
	public HeaderBlock header = new HeaderBlock();
	public TagTable tags = new TagTable();
	private Bitmap[] images = new Bitmap[0];
	private int[] layerIds = new int[0];
	/** Per frame, four ints per layer: image, cell, x, y. */
	private int[][] frames = new int[0][];
	private int[][] bounds = new int[0][];
	private int[][] stepFrames = new int[0][];
	private int[][] stepTicks = new int[0][];
	private int[] lengths = new int[0];

	/**
	 * Read errors are printed and swallowed, so a malformed file keeps the blocks read before the
	 * failure.
	 */
	public Layout(String name, byte[] data) {
		this.resource = name;
		try {
			read(new DataInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void read(DataInputStream stream) throws IOException {
		// HEAD and CACT are parsed by their own Block objects, matched by getName.
		Block[] blocks = new Block[] { this.header, this.tags };
		byte[] tag = new byte[4];
		// On a byte array, available() is the number of bytes left, so the loop ends exactly at
		// the end. A cut-off block throws EOFException, which the constructor prints.
		while (stream.available() > 0) {
			stream.readFully(tag);
			// Each tag byte becomes one character from 0 to 255.
			String name = new String(new char[] { (char) (tag[0] & 0xFF), (char) (tag[1] & 0xFF),
					(char) (tag[2] & 0xFF), (char) (tag[3] & 0xFF) });
			byte[] payload = new byte[stream.readInt()];
			stream.readFully(payload);
			// Each block is read from its own payload. A reader that stops short leaves the outer
			// stream on the next block, and the rest of the payload is skipped.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
			boolean known = false;
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i].getName().equals(name)) {
					blocks[i].parse(payload);
					known = true;
				}
			}
			if (known) {
				continue;
			}
			// An unknown tag matches nothing here; its payload is already consumed, so it is
			// skipped.
			if (name.equals("IMAG")) {
				readImages(in);
			} else if (name.equals("LAYR")) {
				readLayers(in);
			} else if (name.equals("FRAM")) {
				readFrames(in);
			} else if (name.equals("ACTN")) {
				readActions(in);
			}
		}
	}

	private void readImages(DataInputStream in) throws IOException {
		// Read unsigned, so a layout holds up to 255 images.
		int count = in.readByte() & 0xFF;
		this.images = new Bitmap[count];
		for (int i = 0; i < count; i++) {
			String name = in.readUTF();
			int width = in.readShort();
			int height = in.readShort();
			this.images[i] = Bitmap.load(name, width, height);
		}
	}

	private void readLayers(DataInputStream in) throws IOException {
		this.layerSet = in.readUTF();
		// Read unsigned, so a layout holds up to 255 layers.
		this.layerCount = in.readByte() & 0xFF;
		this.layerIds = new int[this.layerCount];
		for (int i = 0; i < this.layerCount; i++) {
			this.layerIds[i] = in.readShort();
		}
	}

	private void readFrames(DataInputStream in) throws IOException {
		int count = in.readShort();
		// Sized by the layerCount known at this point, which is why LAYR must come first; without
		// it every frame has no pieces.
		this.frames = new int[count][this.layerCount * 4];
		for (int i = 0; i < count; i++) {
			int[] pieces = this.frames[i];
			for (int j = 0; j < pieces.length; j += 4) {
				// A signed byte, so -1 marks an empty layer and images 0 to 127 can be used.
				pieces[j] = in.readByte();
				pieces[j + 1] = in.readShort();
				pieces[j + 2] = in.readShort();
				pieces[j + 3] = in.readShort();
			}
		}
	}

	private void readActions(DataInputStream in) throws IOException {
		int count = in.readByte() & 0xFF;
		this.bounds = new int[count][4];
		this.stepFrames = new int[count][];
		this.stepTicks = new int[count][];
		this.lengths = new int[count];
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < 4; j++) {
				this.bounds[i][j] = in.readShort();
			}
			int steps = in.readByte() & 0xFF;
			this.stepFrames[i] = new int[steps];
			this.stepTicks[i] = new int[steps];
			for (int j = 0; j < steps; j++) {
				this.stepFrames[i][j] = in.readShort();
				this.stepTicks[i][j] = in.readByte() & 0xFF;
				// The length is the sum of the step ticks: steps of 3, 3 and 5 make 11.
				this.lengths[i] += this.stepTicks[i][j];
			}
		}
	}

	/**
	 * The number of actions.
	 */
	public final int size() {
		return this.bounds.length;
	}

	/**
	 * The length of an action in ticks.
	 */
	public final int frameLength(int action) {
		return this.lengths[action];
	}

	/**
	 * The action's bounds {x, y, width, height}; the array is the layout's own, not a copy.
	 */
	public final int[] frameBounds(int action) {
		return this.bounds[action];
	}

	/**
	 * Copies the action's bounds into output, widened by what the bound effects draw in each
	 * layer slot.
	 */
	public final void fillBounds(int[] output, int action) {
		// output needs at least four entries; the layout's own bounds stay unchanged.
		System.arraycopy(this.bounds[action], 0, output, 0, 4);
		if (this.effects != null) {
			for (int i = 0; i < this.layerCount; i++) {
				this.effects.transform(action, i, output);
			}
		}
	}

	/**
	 * The slot of a layer id, or -1 when the layout has no such layer.
	 */
	public final int indexOf(int id) {
		for (int i = 0; i < this.layerCount; i++) {
			if (this.layerIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The id of the layer in a slot.
	 */
	public final int layerId(int index) {
		return this.layerIds[index];
	}

	/**
	 * A sprite showing this layout at x, y; a script owner is called when its play ends.
	 */
	public final AnimatedSprite newSprite(ScriptInstance owner, int x, int y) {
		AnimatedSprite sprite = new AnimatedSprite(this.resource);
		sprite.frames = this;
		sprite.owner = owner;
		// The sprite takes x and y as its offset.
		sprite.setOffset(x, y);
		return sprite;
	}

	/**
	 * The flags byte of the HEAD block.
	 */
	public final int getValue() {
		return this.header.flagBits;
	}

	/**
	 * Draws the frame the action shows at that tick (a tick past the end shows the last step),
	 * layer by layer; after each layer the effects draw in its slot.
	 */
	public final void paint(Graphics g, int action, int tick, int x, int y) {
		int[] ticks = this.stepTicks[action];
		int step = 0;
		// Walks the steps using up ticks. With ticks {3,3,5}, tick 4 is step 1, and tick 20 stays
		// on the last step.
		while (step < ticks.length - 1 && tick >= ticks[step]) {
			tick -= ticks[step];
			step++;
		}
		int frame = this.stepFrames[action][step];
		this.frameIndex = frame;
		for (int i = 0; i < this.layerCount; i++) {
			paintPiece(g, frame, i, x, y, this.mirrored);
			if (this.effects != null) {
				// Effects draw right after their layer, so they lie over it and under the next
				// one.
				this.effects.paint(g, frame, i, x, y, this.mirrored);
			}
		}
	}

	/**
	 * Draws one layer's piece of a frame, if the layer has one there.
	 */
	public final void paintPiece(Graphics g, int frame, int layer, int x, int y, boolean mirrored) {
		int[] pieces = this.frames[frame];
		int image = pieces[layer * 4];
		if (image < 0) {
			return;
		}
		Bitmap bitmap = this.images[image];
		// The header offset is added before mirroring, so it is mirrored too.
		int px = pieces[layer * 4 + 2] + this.header.offsetX;
		int py = pieces[layer * 4 + 3] + this.header.offsetY;
		if (mirrored) {
			// Mirrored about x: a piece at px 4 with frame width 10 spans x-14 to x-4 instead of
			// x+4 to x+14.
			bitmap.draw(g, pieces[layer * 4 + 1], x - px - bitmap.frameWidth, y + py, Sprite.TRANS_MIRROR, Graphics.TOP | Graphics.LEFT);
		} else {
			bitmap.drawFrame(g, pieces[layer * 4 + 1], x + px, y + py);
		}
	}
}

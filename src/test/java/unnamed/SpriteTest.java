/*
 * Writes Layout files as tagged chunks and checks how Layout reads and paints them, how
 * AnimatedSprite plays actions and tells listeners, and how bound effects change drawing and
 * bounds. It also checks how Resources shares a loaded file among holders, how script natives
 * drive a sprite, and how the DrawQueue draws animations queued for one frame. Results are read
 * back as lit pixels from the host screen after painting over black. layout and piece share the
 * static streams, so piece is only valid inside layout's chunk loop. Told records calls from all
 * three callback interfaces it implements.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Layout files, sprites and their layer effects, Resources, TaskRunner and the DrawQueue. */
public class SpriteTest {
	/**
	 * Replaced for each chunk by layout; piece writes into whichever chunk is current.
	 */
	static ByteArrayOutputStream bytes;
	static DataOutputStream out;

	/**
	 * A Layout of one 4x4 placeholder image; layer set "body" with layers 10 and 20 (a hat: only
	 * 20); frame 0 shows layer 10 at (0, 0), frame 1 layer 10 at (8, 0) (a hat: layer 20 at (0, 8),
	 * cell 3 of the image, which the placeholder lacks);
	 * action 0 shows frame 0 for 2 ticks and frame 1 for 1.
	 */
	static byte[] layout(boolean hat) throws IOException {
		// Each chunk goes out as a four-letter tag, an int length and the body, in the fixed order
		// of tags.
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(file);
		String[] tags = { "HEAD", "CACT", "XTRA", "IMAG", "LAYR", "FRAM", "ACTN" };
		for (int t = 0; t < tags.length; t++) {
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			switch (t) {
			// The shorts 1 and 2 are the head offset the paint tests see as (1, 2). The byte 7 is
			// what getValue returns.
			case 0: out.writeByte(1); out.writeShort(1); out.writeShort(2); out.writeByte(7); out.writeByte(16); break;
			// Gives the tag table the entry "walk" with value 1.
			case 1: out.writeByte(1); out.writeBytes("walk"); out.writeByte(1); break;
			case 2: out.writeInt(-1); break;
			case 3: out.writeByte(1); out.writeUTF("none"); out.writeShort(4); out.writeShort(4); break;
			// Without the hat, layer 10 comes first, so indexOf(20) is 1.
			case 4: out.writeUTF("body"); out.writeByte(hat ? 1 : 2); if (!hat) out.writeShort(10); out.writeShort(20); break;
			case 5:
				// Two frames. Each gets one piece per layer, in layer order, and image -1 leaves
				// that layer's slot empty for the frame.
				out.writeShort(2);
				if (!hat) piece(0, 0, 0, 0);
				piece(-1, 0, 0, 0);
				if (!hat) piece(0, 0, 8, 0);
				piece(hat ? 0 : -1, 3, 0, 8);
				break;
			// Bounds (0, 0, 12, 12), then one action of two steps: frame 0 for 2 ticks and frame 1
			// for 1, so frameLength is 3.
			default: out.writeByte(1); for (int i = 0; i < 4; i++) out.writeShort(i < 2 ? 0 : 12);
				out.writeByte(2); out.writeShort(0); out.writeByte(2); out.writeShort(1); out.writeByte(1);
			}
			f.writeBytes(tags[t]);
			// The length lets the reader find where each chunk ends.
			f.writeInt(bytes.size());
			f.write(bytes.toByteArray());
		}
		return file.toByteArray();
	}

	static void piece(int image, int cell, int x, int y) throws IOException {
		out.writeByte(image); out.writeShort(cell); out.writeShort(x); out.writeShort(y);
	}

	/**
	 * The screen is painted black first, so any non-zero colour means something was drawn there.
	 */
	static boolean lit(int x, int y) {
		return Host.rgb(x, y) != 0;
	}

	static class Told implements Listener, ValueListener, Effect {
		int count, selector, x = -1;
		Object value;

		public void onNotify(int selector, int uid, Object data) { count++; this.selector = selector; value = data; }
		public void onLoaded(String key, Object value) { count++; this.value = value; }
		public void render(Graphics g, int x, int y, boolean flag) { count++; this.x = x; }
		/**
		 * Setting m[2] to 40 is what the effect test sees as the sprite's bounds width while the
		 * effect is bound.
		 */
		public void transform(int[] m) { m[2] = 40; }
	}

	@Before
	public void setUp() {
		Host.start();
		TaskRunner.sprites.clear();
	}

	@Test
	public void aLayoutFileIsReadIntoItsActionsAndFrames() throws IOException {
		Layout l = new Layout("hero", layout(false));
		assertEquals(1, l.size());
		assertEquals(3, l.frameLength(0));
		assertEquals(12, l.frameBounds(0)[3]);
		assertEquals("body", l.layerSet);
		assertEquals(1, l.indexOf(20));
		assertEquals(-1, l.indexOf(99));
		assertEquals(7, l.getValue());
		assertEquals(new Integer(1), l.tags.table.get("walk"));
		int[] frames = new int[5];
		for (int tick = 0; tick < 5; tick++) { // a tick past the end shows the last step
			l.paint(Host.black(), 0, tick, 20, 20);
			frames[tick] = l.frameIndex;
		}
		// Ticks 0 and 1 show frame 0; tick 2 and anything after it show frame 1.
		assertEquals("[0, 0, 1, 1, 1]", java.util.Arrays.toString(frames));
		l.paint(Host.black(), 0, 0, 20, 20); // the head's offset (1, 2) moves each piece
		// The 4x4 piece at 20 plus the offset (1, 2) covers x 21..24 and y 22..25.
		assertTrue(lit(21, 22) && lit(24, 25) && !lit(20, 22) && !lit(25, 22));
		l.mirrored = true; // flipped about x = 20: the piece spans 15..18
		l.paint(Host.black(), 0, 0, 20, 20);
		assertTrue(lit(15, 22) && lit(18, 22) && !lit(19, 22) && !lit(21, 22));
	}

	@Test
	public void aSpritePlaysItsFramesAndTellsItsListenerOnceAtTheEnd() throws IOException {
		AnimatedSprite s = new Layout("hero", layout(false)).newSprite(null, 0, 0);
		Told told = new Told();
		s.playing = true;
		s.start(0, 0, 1, told, "done");
		StringBuffer seen = new StringBuffer();
		for (int i = 0; i < 7; i++) {
			s.paint(Host.black());
			seen.append(s.frames.frameIndex);
			s.advance();
			// After the third advance the 3-tick action has ended once, and the listener has
			// already been told.
			if (i == 2) {
				assertEquals(1, told.count);
			}
		}
		assertEquals("0010010", seen.toString()); // mode 0 loops
		assertEquals(1, told.count);
		assertEquals(1, told.selector);
		assertEquals("done", told.value);
		s.start(0, 1, 0, null, null); // mode 1 holds the last tick; repeat count 0 tells no one
		for (int i = 0; i < 5; i++) {
			s.advance();
		}
		// Mode 1 stops at tick 2, the last of the action's three ticks.
		assertEquals(2, s.frameTick);
		assertTrue(s.finished && s.isLastFrame());
	}

	@Test
	public void anEffectBoundToALayerIsPaintedUntilUnbound() throws IOException {
		AnimatedSprite s = new Layout("hero", layout(false)).newSprite(null, 5, 0);
		s.playing = true;
		Told effect = new Told();
		s.bindEffect("glow", 20, effect);
		s.bindEffect("lost", 99, new Told()); // no such layer: named, never drawn
		s.paint(Host.black());
		assertEquals(1, effect.count);
		assertEquals(5, effect.x);
		// While bound, the effect's transform widens the bounds to 40. Once it is removed they
		// fall back to the Layout's 12.
		assertEquals(40, s.fillBounds(new int[4], -1)[2]);
		assertTrue(s.hasEffect("lost"));
		assertNull(s.removeEffect("glow"));
		s.paint(Host.black());
		assertEquals(1, effect.count);
		assertEquals(12, s.fillBounds(new int[4], -1)[2]);
	}

	@Test
	public void aScriptSpriteAnimatesWithALayerOfAnotherLayoutAndTellsTheScript() throws IOException {
		ClientConfig.cache.write("knight", layout(false));
		// The cap Layout has only layer 20, whose frame 1 piece sits at (0, 8).
		ClientConfig.cache.write("cap", layout(true));
		EtfAssembler strings = new EtfAssembler(0, 0, 8, 64);
		EtfAssembler.Code c = new EtfAssembler.Code();
		// The assertions show the outcome of natives 400 to 405: a sprite at (30, 40) whose layer
		// 20 takes the cap's piece, with function 7 ("ended") called with its uid at the end.
		c.pushInt(strings.stringRef(0)).callNative(400, 1, true).pushInt(30).pushInt(40)
				.callNative(401, 3, true).storeGlobal(0);
		c.loadGlobal(0).pushInt(0).pushInt(0).pushInt(7).callNative(402, 4, false);
		c.loadGlobal(0).callNative(403, 1, false);
		c.loadGlobal(0).pushInt(strings.stringRef(1)).pushInt(strings.stringRef(2))
				.callNative(400, 1, true).callNative(405, 3, false).retVoid();
		EtfAssembler etf = ScriptCoreTest.module(0, c.toBytes(), 0);
		etf.addString("knight");
		etf.addString("hat");
		etf.addString("cap");
		etf.addFunction("ended", 0, new EtfAssembler.Code().loadLocal(0).storeGlobal(1).retVoid().toBytes());
		ClientConfig.cache.write("knights.etf", etf.compressed());
		ScriptInstance knights = Platform.getById(Platform.openItem("knights", (byte) 1));
		int[] g = knights.runtime.globals;
		// setUp emptied the sprite table, so the script's sprite is its only element.
		AnimatedSprite s = (AnimatedSprite) TaskRunner.sprites.elements().nextElement();
		Host.canvas.update();
		// Two ticks bring the action to frame 1.
		Host.canvas.update();
		new DrawQueue().addText("after", 100, 100, 0xFFFFFF, 0, Graphics.TOP | Graphics.LEFT, false, false, 0);
		Host.canvas.paint(Host.black()); // frame 1: the cap's piece in layer 20's slot at (0, 8)
		// 39 is 30 + offset 1 + layer 10's x of 8, and 42 is 40 + 2. The cap's piece at (0, 8)
		// lands at (31, 50).
		assertTrue(lit(31 + 8, 42) && lit(31, 50));
		boolean text = false; // the draw queue after the sprites still drew
		for (int x = 100; x < 130 && !text; x++) {
			text = lit(x, 106);
		}
		assertTrue(text);
		assertEquals(0, g[1]);
		Host.canvas.update();
		// The third tick ends the action, and the script receives the sprite's uid.
		assertEquals(s.uid, g[1]); // function 7 called at the end
		// Calls native 404 with the sprite handle; after it, neither piece is drawn.
		knights.runtime.callNative((short) 404, new int[] { g[0] });
		Host.canvas.paint(Host.black());
		assertTrue(!lit(39, 42) && !lit(31, 50));
	}

	@Test
	public void resourcesTellHoldersWhenTheFileArrivesAndForgetAfterTheLastUnload() throws IOException {
		Told first = new Told(), second = new Told();
		Resources.register(first, "late");
		// Registering for a file not yet cached queues its name.
		assertTrue(ClientConfig.cache.queued.contains("late"));
		ClientConfig.cache.queued.removeAllElements();
		Host.canvas.update();
		assertEquals(0, first.count);
		ClientConfig.cache.write("late", layout(false));
		// The file reaches the holder on the next frame, and only once.
		Host.canvas.update();
		assertEquals(1, first.count);
		Resources.register(second, "late");
		// A holder registering after the load is told at once, with the same object.
		assertEquals(1, second.count);
		assertSame(first.value, second.value);
		Resources.unload(first, "late", false);
		assertSame(first.value, Resources.load("late"));
		Resources.unload(second, "late", false);
		// After the last holder unloads, Resources forgets the object, so a load makes a new one.
		assertNotSame(first.value, Resources.load("late"));
	}

	@Test
	public void theDrawQueueDrawsWhatWasQueuedForOneFrameOnly() {
		Bitmap dot = new Bitmap(Image.createImage(2, 2), 2, 2);
		Animation rising = Animation.scrolling(dot, Graphics.TOP | Graphics.LEFT, 5, 2, 2, 1, 0);
		for (int i = 0; i < 3; i++) {
			Animation.queue(rising, 50, 50);
			Host.canvas.paint(Host.black());
		}
		// Three queued frames move the image up 6 pixels from y 50, so it covers y 44..45.
		assertTrue(lit(50, 44) && !lit(50, 46)); // frame 3: up by stepX * 3
		Host.canvas.paint(Host.black());
		// Nothing was queued for this frame, so nothing is drawn.
		assertTrue(!lit(50, 44));
		Animation cells = Animation.cells(dot, Graphics.TOP | Graphics.LEFT, 0, 2);
		Animation.queue(cells, 80, 80);
		Host.canvas.paint(Host.black());
		assertTrue(lit(80, 80));
		Animation.queue(cells, 80, 80); // past its duration
		Host.canvas.paint(Host.black());
		// The second frame is past the cells animation's duration, so it is not drawn.
		assertTrue(!lit(80, 80));
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** HUD objects (ScreenObject) made by a script, drawn, moved and given input by the GameCanvas. */
public class HudTest {
	static final int ID = 7;
	static final int KEY_5 = 16; // KeyState.keyToIndex('5')

	ScriptInstance hud;

	/** True when some pixel of the rectangle is white. */
	static boolean white(int x, int y, int w, int h) {
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				if (Host.rgb(i, j) == 0xFFFFFF) {
					return true;
				}
			}
		}
		return false;
	}

	static void frame() {
		Host.canvas.update();
		Host.canvas.paint(Host.black());
	}

	/** ints[i] = v for a script array in local slot. */
	static void set(EtfAssembler.Code c, int slot, int i, int v) {
		// The value, the array and the index must be on the stack in this order before op 60
		// stores the element.
		c.pushInt(v).loadLocal(slot).pushInt(i).op(60);
	}

	/**
	 * Globals: 0 the object, 1 timer calls, 2 the timer's id, 3 and 4 the key call's id and code,
	 * 5 an array logging the pointer calls, 6 their count.
	 * The object: layer 10, takes the pointer, white text; box (40, 50, 30, 30), key '5', timer every
	 * 2 ticks, moving right 3 a tick; a red 20x10 rectangle at its origin and "Hi" at (2, 12).
	 */
	static EtfAssembler module() {
		EtfAssembler etf = new EtfAssembler(0, 0, 8, 64);
		int hi = etf.addString("Hi");
		EtfAssembler.Code c = new EtfAssembler.Code();
		c.pushInt(7).pushInt(8).pushInt(9).callNative(300, 3, false);
		// Local 0 is a 5-int parameter array: layer 10, takes the pointer (1), white text. Tests
		// later change params[0] and params[1] directly.
		c.op(58).u16(5).storeLocal(0);
		set(c, 0, 0, 10);
		set(c, 0, 1, 1);
		set(c, 0, 2, 0xFFFFFF);
		// Local 1 holds the rectangle size, 20 x 10.
		c.op(58).u16(2).storeLocal(1);
		set(c, 1, 0, 20);
		set(c, 1, 1, 10);
		// Global 5 has room for only 8 pointer calls. An index past that fails the call.
		c.op(58).u16(8).storeGlobal(5);
		c.pushInt(ID).loadLocal(0).callNative(20752, 2, true).storeGlobal(0);
		// The box is 30 x 30 at (40, 50). Its action key is index KEY_5 and the timer fires every
		// 2 ticks.
		c.loadGlobal(0).pushInt(40).pushInt(50).pushInt(30).pushInt(30).pushInt(KEY_5).pushInt(2).callNative(20753, 7, false);
		// Kind 6 at (0, 0) with size local 1 is the red rectangle, the same kind the cell test
		// fills with.
		c.loadGlobal(0).loadLocal(1).pushInt(0).pushInt(0).pushInt(6).pushInt(0xFF0000).callNative(20755, 6, false);
		c.loadGlobal(0).pushInt(etf.stringRef(hi)).pushInt(2).pushInt(12).pushInt(0).pushInt(Graphics.TOP | Graphics.LEFT).callNative(20755, 6, false);
		// This is the steady move right 3 a tick. offsets calls the same native with a list of
		// pairs instead of 0.
		c.loadGlobal(0).pushInt(1).pushInt(3).pushInt(0).callNative(20760, 4, false);
		c.loadGlobal(0).callNative(20737, 1, false);
		c.retVoid();
		etf.addFunction("init", 2, c.toBytes());
		// The six empty entries put onTimer, onKey, onPointer and offsets at function indices 7 to
		// 10. That is why offsets is exported as 10.
		for (int i = 1; i <= 6; i++) {
			etf.addFunction("e" + i, 0, new EtfAssembler.Code().retVoid().toBytes());
		}
		// Local 0 is the object's id. Each call adds 1 to global 1.
		etf.addFunction("onTimer", 0, new EtfAssembler.Code().loadLocal(0).storeGlobal(2)
				.loadGlobal(1).pushInt(1).op(1).storeGlobal(1).retVoid().toBytes());
		etf.addFunction("onKey", 0, new EtfAssembler.Code().loadLocal(0).storeGlobal(3).loadLocal(1).storeGlobal(4).retVoid().toBytes());
		// Stores the call's value at log[count] and then increments the count. The tests expect
		// its low 16 bits to be the object's id.
		EtfAssembler.Code p = new EtfAssembler.Code().loadLocal(0).loadGlobal(5).loadGlobal(6).op(60);
		etf.addFunction("onPointer", 0, p.loadGlobal(6).pushInt(1).op(1).storeGlobal(6).retVoid().toBytes());
		etf.addFunction("offsets", 0, new EtfAssembler.Code().loadGlobal(0).pushInt(1).pushInt(3).loadLocal(0)
				.callNative(20760, 4, false).retVoid().toBytes());
		etf.export("offsets", 10);
		return etf;
	}

	/** The device paints the shown canvas once on its event thread: that paint is let pass first. */
	@Before
	public void setUp() {
		Host.start();
		// The canvas is shared across tests and Host.start() leaves its sprites alone, so objects
		// from earlier tests are cleared here.
		Host.canvas.sprites.clearSprites();
		Host.canvas.setPaused(false);
		KeyState.clearAll();
		KeyState.resetPointer();
		// Clear flags first, so the pointer tests see only the bits this test's taps set.
		ClientConfig.flags = 0;
		shaft._MIDlet.inputBlocked = false;
		// The module must be in the cache before openItem, or the load is left pending.
		ClientConfig.cache.write("hud.etf", module().compressed());
		hud = Platform.getById(Platform.openItem("hud", (byte) 1));
	}

	ScreenObject object() {
		return Host.canvas.sprites.findSprite(ID);
	}

	/** The pointer calls logged since the call count was at from. */
	String pointerCalls(int from) {
		int[] g = hud.runtime.globals;
		// Global 5 holds a heap reference, not the array itself.
		int[] log = (int[]) hud.runtime.dereference(g[5]);
		StringBuffer s = new StringBuffer();
		for (int i = from; i < g[6]; i++) {
			s.append(Integer.toHexString(log[i])).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void aScriptsObjectIsDrawnMovesAndCallsItsTimer() {
		int[] g = hud.runtime.globals;
		frame(); // moved right 3: the box spans 43..72
		assertEquals(0xFF0000, Host.rgb(43, 50));
		assertEquals(0xFF0000, Host.rgb(62, 59));
		// Pixel 63 is just past the 20-wide rectangle, which covers 43..62.
		assertEquals(0, Host.rgb(63, 55));
		assertEquals(0, Host.rgb(42, 50));
		// "Hi" sits at (2, 12) from the moved origin (43, 50), so near (45, 62).
		assertTrue(white(45, 62, 20, 17));
		assertEquals(0, g[1]);
		frame();
		assertEquals(0xFF0000, Host.rgb(46, 50));
		assertEquals(0, Host.rgb(45, 50));
		assertEquals(1, g[1]); // every second tick
		assertEquals(ID, g[2]);
		frame();
		frame();
		assertEquals(2, g[1]);
	}

	@Test
	public void eachRunOfOffsetsIsPlayedFromItsFirstPair() {
		ScreenObject o = object();
		for (int run = 0; run < 2; run++) {
			// Every run must start from its first pair: each run moves posX by 5 from wherever the
			// last run left it.
			hud.callFunction("offsets", new Object[] { new byte[] { -5, 0 } });
			int x = o.posX;
			Host.canvas.update();
			assertEquals(x + 5, o.posX);
			Host.canvas.update(); // the run is over
		}
	}

	@Test
	public void aKeyInItsActionCodeCallsTheScriptOnceAndNotWhilePausedBelowLayer100() {
		int[] g = hud.runtime.globals;
		// The character '5' maps to key index 16, KEY_5.
		Host.canvas.keyPressed('5');
		Host.canvas.update();
		assertEquals(ID, g[3]);
		assertEquals(KEY_5, g[4]);
		g[3] = 0;
		Host.canvas.update(); // consumed: a held key does not call again
		assertEquals(0, g[3]);
		Host.canvas.keyReleased('5');
		Host.canvas.setPaused(true);
		Host.canvas.keyPressed('5');
		Host.canvas.update();
		assertEquals(0, g[3]);
		object().params[0] = 100; // the pause layer still takes input
		Host.canvas.update();
		assertEquals(ID, g[3]);
	}

	@Test
	public void aTapInsideCallsTheScriptWithTheObjectsId() {
		ScreenObject o = object();
		// +15 is the centre of the 30 x 30 box.
		Host.canvas.pointerPressed(o.posX + 15, o.posY + 15);
		Host.canvas.pointerReleased(o.posX + 15, o.posY + 15);
		Host.canvas.update();
		assertEquals("10007 7 20007", pointerCalls(0)); // pressed on it, released on it, released
		// These flag bits stay clear when a HUD object takes the tap. Compare 0x45 after a tap
		// outside.
		assertEquals(0, ClientConfig.flags & 0x05);
		Host.canvas.pointerDragged(o.posX + 15, o.posY + 15); // a drag is only taken
		Host.canvas.update();
		// The count stays 3: the drag calls no script.
		assertEquals(3, hud.runtime.globals[6]);
		assertEquals(0, ClientConfig.flags & 0x12);
	}

	@Test
	public void aTapOutsideOrWhileInputIsBlockedOnlyTellsOfTheRelease() {
		ScreenObject o = object();
		Host.canvas.pointerPressed(o.posX + 3, o.posY + 15); // the left border after this tick's move
		Host.canvas.pointerReleased(5, 5);
		Host.canvas.update();
		assertEquals("20007", pointerCalls(0));
		assertEquals(0x45, ClientConfig.flags & 0x45); // not taken by a HUD object
		shaft._MIDlet.inputBlocked = true;
		Host.canvas.pointerPressed(o.posX + 15, o.posY + 15);
		Host.canvas.pointerReleased(o.posX + 15, o.posY + 15);
		Host.canvas.update();
		assertEquals("20007", pointerCalls(1));
		object().params[1] = 0; // an object that does not take the pointer hears nothing
		Host.canvas.pointerReleased(5, 5);
		Host.canvas.update();
		// The count stays at 2 from before.
		assertEquals(2, hud.runtime.globals[6]);
	}

	static ScreenObject add(int x, int y, int w, int h) {
		// Id 8 keeps this object apart from ID. params[1] = 0, so it does not take the pointer.
		ScreenObject o = new ScreenObject(8, new int[] { 10, 0, 0, 0, 0 });
		o.setBounds(x, y, w, h, -1, -1);
		Host.canvas.sprites.addSprite(o);
		return o;
	}

	@Test
	public void everyCellKindIsDrawnAndTheClipIsGivenBack() {
		Host.canvas.sprites.clearSprites();
		Image image = Image.createImage(8, 4); // frame 0 green, frame 1 blue
		Graphics ig = image.getGraphics();
		ig.setColor(0x00FF00);
		ig.fillRect(0, 0, 4, 4);
		ig.setColor(0x0000FF);
		ig.fillRect(4, 0, 4, 4);
		Bitmap bitmap = new Bitmap(image, 4, 4);
		// The anchor goes in the high 16 bits and the frame index in the low bits.
		int topLeft = (Graphics.TOP | Graphics.LEFT) << 16;
		ScreenObject o = add(0, 0, 150, 20);
		// A line from (0, 0) to (9, 0) at (10, 5) lights x 10..19, and x 20 stays black.
		o.addEntry(new int[] { 0, 0, 9, 0 }, 10, 5, (byte) 4, 0xFFFFFF); // line
		// The 0x80 alpha half-blends white over black, giving a grey between 0x60 and 0xA0.
		o.addEntry(new int[] { 10, 10 }, 30, 0, (byte) 7, 0x80FFFFFF); // translucent fill
		o.addEntry(image, 50, 0, (byte) 1, Graphics.TOP | Graphics.LEFT);
		o.addEntry(bitmap, 70, 0, (byte) 2, topLeft | 1); // frame 1
		o.addEntry(bitmap, 80, 0, (byte) 2, -1); // hidden
		// The high half of x is a repeat count: 3 frames of width 4 cover x 90..101.
		o.addEntry(bitmap, 3 << 16 | 90, 0, (byte) 10, topLeft); // 3 across
		// The high half of y is a repeat count: 2 frames of height 4 cover y 0..7.
		o.addEntry(bitmap, 110, 2 << 16, (byte) 10, topLeft | 1); // 2 down
		o.addEntry(new Integer(7), 130, 0, (byte) 9, 0xFFFFFF);
		ScreenObject sweep = add(0, 40, 20, 20);
		sweep.addEntry(new int[] { 20, 20 }, 0, 0, (byte) 6, 0xFF0000);
		sweep.startAnimation(1000000, 0);
		ScreenObject cellSweep = add(100, 120, 20, 20);
		cellSweep.addEntry(new int[] { 20, 20 }, 0, 0, (byte) 6, 0xFF0000);
		// A kind 11 cell darkens only its 10 x 10 rectangle, so (115, 135) stays full red.
		cellSweep.addEntry(new int[] { 10, 10 }, 0, 0, (byte) 11, 0);
		cellSweep.startAnimation(1000000, 0);
		// Queued text is painted after the HUD objects.
		new DrawQueue().addText("Hi", 10, 100, 0xFFFFFF, 0, Graphics.TOP | Graphics.LEFT, false, false, 0);
		Host.canvas.paint(Host.black());
		assertEquals(0xFFFFFF, Host.rgb(10, 5));
		assertEquals(0xFFFFFF, Host.rgb(19, 5));
		assertEquals(0, Host.rgb(20, 5));
		int grey = Host.rgb(35, 5) & 0xFF;
		assertTrue(grey > 0x60 && grey < 0xA0 && Host.rgb(35, 5) == grey * 0x10101);
		assertEquals(0x00FF00, Host.rgb(51, 1));
		assertEquals(0x0000FF, Host.rgb(55, 1));
		assertEquals(0x0000FF, Host.rgb(71, 1));
		assertEquals(0, Host.rgb(75, 1));
		assertEquals(0, Host.rgb(81, 1));
		assertEquals(0x00FF00, Host.rgb(101, 1));
		assertEquals(0, Host.rgb(102, 1));
		assertEquals(0x0000FF, Host.rgb(110, 7));
		assertEquals(0, Host.rgb(110, 8));
		assertTrue(white(130, 0, 15, 20));
		int red = Host.rgb(5, 45);
		assertTrue((red & 0xFFFF) == 0 && red > 0x400000 && red < 0xA00000); // the sweep darkens the box
		assertEquals(red, Host.rgb(105, 125)); // a sweep cell darkens only its rectangle
		assertEquals(0xFF0000, Host.rgb(115, 135));
		assertTrue(white(10, 100, 20, 20)); // drawn after the HUD objects, outside their boxes
		sweep.startAnimation(10, 10); // nothing left of it: the sweep ends
		Host.canvas.paint(Host.black());
		assertEquals(0xFF0000, Host.rgb(5, 45));
	}
}

/*
 * Each test assembles a small type 1 script with EtfAssembler, writes it compressed into
 * ClientConfig.cache, opens it through Platform, then drives Host.canvas with key, pointer and
 * update calls. The script's handlers append the node id and their arguments to a log array in
 * global 0, and log(ScriptInstance) drains that log so each assertion sees only the calls made
 * since the previous read. Node arrays are filled from Java after the script's init has made them,
 * and only then is setup called, so widgets are created from the final attributes. Static state
 * shared with the engine (key state, renderer layers, the sender's connected flag, cheat counters)
 * is reset before use.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Keys, touches, focus and timers reach a script's widget handlers; text entry, scrolling, pages, cheat keys. */
public class WidgetInputTest {
	/**
	 * Function numbers in the order open adds them (init 0, e1 to e6 1 to 6, then key, touch,
	 * focus, timer), written into node slots 38 to 41 by place.
	 */
	static final int KEY = 7, TOUCH = 8, FOCUS = 9, TIMER = 10;
	/**
	 * Counter that gives every script opened in this JVM its own cache name, input0, input1 and so
	 * on.
	 */
	static int opened;

	@Before
	public void setUp() throws Exception {
		Host.start();
		KeyState.clearAll();
		Renderer.getInstance().mainLayer.clear();
		Renderer.getInstance().overlay.clear();
		// Tests start disconnected; only the locked command test switches it on, through the same
		// reflective write.
		setConnected(false);
	}

	static void setConnected(boolean on) throws Exception {
		Field f = MessageSender.class.getDeclaredField("connected");
		f.setAccessible(true);
		f.set(null, Boolean.valueOf(on));
	}

	/**
	 * A type 1 script: g0 a log array, g1 its length, g2 what key and touch handlers return, g3..
	 * node arrays (node i has id 100 + i) made by entry 0; setup (called by the test once it has
	 * filled the nodes) runs the natives. Strings are refs 0x80000000 + index.
	 */
	static ScriptInstance open(int nodes, String[] strings, EtfAssembler.Code setup) {
		// Globals are g0 to g2 plus one per node, so node i lives in global 3 + i.
		EtfAssembler etf = new EtfAssembler(0, 0, 3 + nodes, 64);
		for (int i = 0; strings != null && i < strings.length; i++) {
			etf.addString(strings[i]);
		}
		// Op 58 allocates an int array of the u16 length; here the 64 entry log array goes to g0.
		EtfAssembler.Code init = new EtfAssembler.Code().op(58).u16(64).storeGlobal(0);
		for (int i = 0; i < nodes; i++) {
			// Each node is a 70 entry array whose slot 1 gets 100 + i through op 60 (value, array,
			// index), so log entries name nodes 100, 101 and so on.
			init.op(58).u16(70).storeGlobal(3 + i).pushInt(100 + i).loadGlobal(3 + i).pushInt(1).op(60);
		}
		etf.addFunction("init", 0, init.retVoid().toBytes());
		// Empty e1 to e6 fill function numbers 1 to 6 so the handlers land on 7 to 10.
		for (int i = 1; i <= 6; i++) {
			etf.addFunction("e" + i, 0, new EtfAssembler.Code().retVoid().toBytes());
		}
		// Key and touch handlers log three values and return g2, so a test sets g2 to 1 to report
		// the event handled.
		etf.addFunction("key", 0, log(3).loadGlobal(2).ret().toBytes());
		etf.addFunction("touch", 0, log(3).loadGlobal(2).ret().toBytes());
		// Focus and timer handlers log two values and always return 0.
		etf.addFunction("focus", 0, log(2).pushInt(0).ret().toBytes());
		etf.addFunction("timer", 0, log(2).pushInt(0).ret().toBytes());
		etf.export("setup", etf.addFunction("setup", 0, setup.retVoid().toBytes()));
		// tap hands its single argument to native 203; the tests call it from Java with one
		// Integer.
		etf.export("tap", etf.addFunction("tap", 0,
				new EtfAssembler.Code().loadLocal(0).callNative(203, 1, false).retVoid().toBytes()));
		String name = "input" + opened++;
		ClientConfig.cache.write(name + ".etf", etf.compressed());
		return Platform.getById(Platform.openItem(name, (byte) 1));
	}

	/** Logs node[1] and arguments 1..n-1 to g0[g1++]. */
	static EtfAssembler.Code log(int n) {
		EtfAssembler.Code c = new EtfAssembler.Code();
		for (int i = 0; i < n; i++) {
			if (i == 0) {
				// For the first value it loads slot 1 of argument 0 (op 59), the node id, instead
				// of the argument itself.
				c.loadLocal(0).pushInt(1).op(59);
			} else {
				c.loadLocal(i);
			}
			// Stores the value at g0[g1], then adds 1 to g1 (op 1); the 64 entry log relies on
			// tests draining it often.
			c.loadGlobal(0).loadGlobal(1).op(60).loadGlobal(1).pushInt(1).op(1).storeGlobal(1);
		}
		return c;
	}

	/** Pushes the node refs (global 3 + i) or, for values below 0, the constant -value - 1. */
	static EtfAssembler.Code call(EtfAssembler.Code c, int id, int... nodes) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] >= 0) {
				c.loadGlobal(3 + nodes[i]);
			} else {
				// Negative entries encode constants: k(0) is -1 and pushes 0, k(2) is -3 and
				// pushes 2.
				c.pushInt(-nodes[i] - 1);
			}
		}
		return c.callNative(id, nodes.length, false);
	}

	static int k(int constant) {
		return -constant - 1;
	}

	static int[] node(ScriptInstance s, int i) {
		return (int[]) s.runtime.dereference(s.runtime.globals[3 + i]);
	}

	static int[] log(ScriptInstance s) {
		// Copies only the first g1 entries and then zeroes g1, so the next read starts empty.
		int[] log = Arrays.copyOf((int[]) s.runtime.dereference(s.runtime.globals[0]), s.runtime.globals[1]);
		s.runtime.globals[1] = 0;
		return log;
	}

	static void place(int[] n, int x, int y, int w, int h) {
		n[3] = x;
		n[4] = y;
		n[5] = w;
		n[6] = h;
		// Every placed node gets all four handlers; callers clear them where a node must stay
		// silent.
		n[38] = KEY;
		n[39] = TOUCH;
		n[40] = FOCUS;
		n[41] = TIMER;
	}

	/** Nodes 0 command, 1 A, 2 B beside it on the right, 3 a group below holding 4 D; A takes the focus. */
	static ScriptInstance twoWidgets() {
		EtfAssembler.Code c = new EtfAssembler.Code();
		call(c, 102, 0, k(0));
		call(c, 100, 1, k(0));
		call(c, 100, 2, k(0));
		call(c, 101, 3, k(0));
		call(c, 100, 4, k(0));
		// Native 106 adds the second node as a child of the first, building command, A, B and
		// group, with D inside the group.
		call(c, 106, 0, 1);
		call(c, 106, 0, 2);
		call(c, 106, 0, 3);
		call(c, 106, 3, 4);
		// Native 200 focuses A, so setup already produces focus entries for A.
		call(c, 200, 1);
		ScriptInstance s = open(5, null, c);
		place(node(s, 0), 0, 0, 176, 176);
		place(node(s, 1), 0, 0, 40, 20);
		place(node(s, 2), 50, 0, 40, 20);
		place(node(s, 3), 20, 40, 60, 40);
		place(node(s, 4), 5, 5, 20, 10);
		// Command and group lose their handlers so only A, B and D write to the log.
		for (int i = 38; i <= 41; i++) {
			node(s, 0)[i] = node(s, 3)[i] = 0;
		}
		// Links A's slot 37 to B and B's slot 36 to A; the right key moves from A to B, the left
		// from B back to A.
		node(s, 1)[37] = s.runtime.globals[3 + 2];
		node(s, 2)[36] = s.runtime.globals[3 + 1];
		return s;
	}

	@Test
	public void keysGoToTheFocusAndAnUnhandledDirectionMovesIt() {
		ScriptInstance s = twoWidgets();
		s.callFunction("setup", null);
		Host.canvas.keyPressed(-4); // right: key index 3
		Host.canvas.update();
		// A's focus entries from setup, A's key entries with index 3, then A losing and B gaining
		// focus because the key handler returned 0.
		assertArrayEquals(new int[] { 101, 2304, 101, 9, 3, 101, 2560, 102, 2304 }, log(s));
		s.runtime.globals[2] = 1; // handled: left stays with B
		Host.canvas.keyPressed(-3);
		Host.canvas.keyReleased(-3);
		Host.canvas.update();
		// With the handler returning 1, B logs press and release of index 2 and focus stays put.
		assertArrayEquals(new int[] { 102, 9, 2, 102, 11, 2 }, log(s));
	}

	@Test
	public void aReleaseOutsideThePressedItemActsOnlyWithAttribute47() {
		ScriptInstance s = twoWidgets();
		s.callFunction("setup", null);
		Host.canvas.update();
		// Drops the focus entries setup produced.
		log(s);
		Host.canvas.pointerPressed(10, 10);
		Host.canvas.pointerDragged(60, 10);
		Host.canvas.pointerReleased(60, 10);
		Host.canvas.update();
		// Only the press on A is logged: the release at 60 lies on B and A's slot 47 is still 0.
		assertArrayEquals(new int[] { 101, 144, 10 }, log(s));
		node(s, 1)[47] = 1;
		Host.canvas.pointerPressed(10, 10);
		Host.canvas.pointerDragged(60, 10);
		Host.canvas.pointerReleased(60, 10);
		Host.canvas.update();
		// With slot 47 set, A also logs the drag and the release at x 60, outside its 0 to 40 box.
		assertArrayEquals(new int[] { 101, 144, 10, 101, 192, 60, 101, 160, 60 }, log(s));
		Host.canvas.pointerPressed(55, 5); // a plain tap on B
		Host.canvas.pointerReleased(56, 6);
		Host.canvas.update();
		assertArrayEquals(new int[] { 102, 144, 55, 102, 160, 56 }, log(s));
		Host.canvas.pointerPressed(30, 50); // D, inside the group at 20, 40
		Host.canvas.pointerReleased(30, 50);
		Host.canvas.update();
		// D's box is the group's (20, 40) plus its own (5, 5), so 30, 50 falls inside it; logged x
		// is the screen coordinate.
		assertArrayEquals(new int[] { 104, 144, 30, 104, 160, 30 }, log(s));
	}

	@Test
	public void aTimerReachesHandler41WhenItRunsOut() {
		EtfAssembler.Code c = new EtfAssembler.Code();
		call(c, 102, 0, k(0));
		call(c, 100, 1, k(0));
		call(c, 106, 0, 1);
		// Native 202 gets node 1 and the constants 2 and 0; the handler then fires once, on the
		// second update only.
		call(c, 202, 1, k(2), k(0));
		ScriptInstance s = open(2, null, c);
		place(node(s, 1), 0, 0, 40, 20);
		s.callFunction("setup", null);
		Host.canvas.update();
		assertEquals(0, log(s).length);
		Host.canvas.update();
		assertArrayEquals(new int[] { 101, 589824 }, log(s));
		Host.canvas.update();
		assertEquals(0, log(s).length);
	}

	@Test
	public void aLockedCommandTakesKeysAndTheOverlayFromTheOnesBelow() throws Exception {
		EtfAssembler.Code c = new EtfAssembler.Code();
		for (int i = 0; i < 4; i += 2) {
			call(c, 102, i, k(0));
			call(c, 100, i + 1, k(0));
			call(c, 106, i, i + 1);
			call(c, 200, i + 1);
		}
		ScriptInstance s = open(4, null, c);
		for (int i = 0; i < 4; i++) {
			place(node(s, i), 0, 0, 40, 20);
		}
		// Slot 50 of the second command is set to 1; keys then reach only node 3 under it.
		node(s, 2)[50] = 1;
		// Handlers report every event handled.
		s.runtime.globals[2] = 1;
		s.callFunction("setup", null);
		Host.canvas.update();
		log(s);
		Host.canvas.keyPressed(-5); // fire: key index 4
		s.callFunction("tap", new Object[] { new Integer(1) }); // not connected: no overlay
		Host.canvas.update();
		assertArrayEquals(new int[] { 103, 9, 4 }, log(s));
		setConnected(true);
		s.callFunction("tap", new Object[] { new Integer(1) });
		Host.canvas.update();
		// Once connected, tap 1 arrives at node 3 as a press and a release of index 1, and the
		// overlay stays empty.
		assertArrayEquals(new int[] { 103, 9, 1, 103, 11, 1 }, log(s));
		assertEquals(0, Renderer.getInstance().overlay.size());
	}

	/** The screen shown once MicroEmulator's event thread has switched to one of that class. */
	static Object shown(Class c) throws InterruptedException {
		// Polls for up to about one second; if the screen never switches, the current one is
		// returned and the caller's cast or assertSame fails.
		for (int i = 0; i < 100 && !c.isInstance(shaft._MIDlet.display.getCurrent()); i++) {
			Thread.sleep(10);
		}
		return shaft._MIDlet.display.getCurrent();
	}

	@Test
	public void theEditorKeepsTheTextOnOkAndDropsItOnCancel() throws Exception {
		EtfAssembler.Code c = new EtfAssembler.Code();
		call(c, 102, 0, k(0));
		call(c, 105, 1, k(0));
		call(c, 106, 0, 1);
		// Native 212 gives the text box string 0, "abc", as its text (0x80000000 is the ref of
		// string index 0).
		c.loadGlobal(4).pushInt(0x80000000).callNative(212, 2, false);
		// Native 213 with 5 becomes the editor field's maximum size.
		call(c, 213, 1, k(5));
		// Native 211 opens the editor, a Form holding one TextField.
		call(c, 211, 1);
		ScriptInstance s = open(2, new String[] { "abc" }, c);
		place(node(s, 1), 0, 0, 100, 20);
		s.callFunction("setup", null);
		TextInputBox box = (TextInputBox) s.findObject(s.runtime.globals[4]);
		Form form = (Form) shown(Form.class);
		TextField field = (TextField) form.get(0);
		assertEquals("abc", field.getString());
		assertEquals(5, field.getMaxSize());
		field.setString("hello");
		box.commandAction(new Command("OK", Command.OK, 0), form);
		// OK writes 2 into slot 50 and takes the field's text into text and lines.
		assertEquals(2, node(s, 1)[50]);
		assertEquals("hello", box.text);
		assertArrayEquals(new String[] { "hello" }, box.lines);
		assertSame(Host.canvas, shown(GameCanvas.class));
		box.openEditor();
		form = (Form) shown(Form.class);
		((TextField) form.get(0)).setString("xyz");
		box.commandAction(new Command("Back", Command.CANCEL, 0), form);
		// Cancel writes 3 into slot 50 and keeps the earlier text.
		assertEquals(3, node(s, 1)[50]);
		assertEquals("hello", box.text);
		assertSame(Host.canvas, shown(GameCanvas.class));
	}

	/** The first column holding a non-white pixel in a frame the canvas paints. */
	static int leftmostInk() {
		Image img = Image.createImage(176, 176);
		Host.canvas.paint(img.getGraphics());
		int[] px = new int[176 * 176];
		img.getRGB(px, 0, 176, 0, 0, 176, 176);
		for (int x = 0; x < 176; x++) {
			for (int y = 0; y < 176; y++) {
				// Scans column by column, so the first hit is the leftmost painted column; an
				// all-white frame gives -1.
				if ((px[y * 176 + x] & 0xFFFFFF) != 0xFFFFFF) {
					return x;
				}
			}
		}
		return -1;
	}

	@Test
	public void aLabelScrollsOneStepEveryStepsPlusOneFrames() {
		EtfAssembler.Code c = new EtfAssembler.Code();
		call(c, 102, 0, k(0));
		c.loadGlobal(4).pushInt(0).pushInt(0x80000000).callNative(103, 3, false);
		call(c, 106, 0, 1);
		ScriptInstance s = open(2, new String[] { "scroll" }, c);
		place(node(s, 0), 0, 0, 176, 176);
		int[] n = node(s, 1);
		place(n, 0, 0, 100, 20);
		n[31] = -1; // painted by the engine
		n[50] = 1;
		// box 100x20, a move every 2 frames, leftwards by 4, starting 20 in
		n[51] = ScriptVm.storeObject(new int[] { 0, 0, 100, 20, 1, 3, 4, 0, 0, 20 });
		s.callFunction("setup", null);
		// Each leftmostInk call paints one more frame, so x0, x1 and the next two readings come
		// from successive frames.
		int x0 = leftmostInk();
		int x1 = leftmostInk();
		assertEquals(x1, leftmostInk());
		assertEquals(20 - 4, x1 - x0);
		assertEquals(x1 - 4, leftmostInk());
	}

	static int[] pixels(Image img) {
		int[] px = new int[176 * 176];
		img.getRGB(px, 0, 176, 0, 0, 176, 176);
		return px;
	}

	@Test
	public void wrappedTextShowsThePageAttribute56Starts() {
		EtfAssembler.Code c = new EtfAssembler.Code();
		call(c, 102, 0, k(0));
		c.loadGlobal(4).pushInt(0).pushInt(0x80000000).callNative(104, 3, false);
		call(c, 106, 0, 1);
		ScriptInstance s = open(2, new String[] { "l0\nl1\nl2\nl3\nl4" }, c);
		place(node(s, 0), 0, 0, 176, 176);
		int[] n = node(s, 1);
		int fh = DrawUtil.font.getHeight();
		place(n, 0, 0, 100, 0);
		n[21] = n[22] = 3; // paddings top and bottom
		n[52] = 2; // line spacing
		// Page height for two lines: two font heights, one spacing of 2, and the paddings 3 + 3.
		n[58] = 2 * fh + 2 + 6; // two lines a page
		n[31] = -1;
		s.callFunction("setup", null);
		// Slot 53 counts the five lines, slot 55 is 2, and slot 54 is 3 pages, five lines at two a
		// page rounded up.
		assertEquals(5, n[53]);
		assertEquals(2, n[55]);
		assertEquals(3, n[54]);
		n[56] = 2;
		Image shown = Image.createImage(176, 176);
		Host.canvas.paint(shown.getGraphics());
		Image want = Image.createImage(176, 176);
		Graphics g = want.getGraphics();
		DrawUtil.drawTextLine(g, "l2", 0, 3, 0, 0, false, 20, DrawUtil.font);
		DrawUtil.drawTextLine(g, "l3", 0, 3 + fh + 2, 0, 0, false, 20, DrawUtil.font);
		assertArrayEquals(pixels(want), pixels(shown));
		// Two lines fit one page: the height counts the top and bottom paddings.
		n[58] = 100;
		((WrappedText) s.findObject(s.runtime.globals[4])).setText("a\nb");
		assertEquals(2, n[55]);
		assertEquals(1, n[54]);
	}

	@Test
	public void theCheatSequenceTogglesBothFlags() throws Exception {
		// These counters are static, so they are reset before the sequence is keyed.
		ClientConfig.cheatIndex = 0;
		ClientConfig.cheatFlag = false;
		Settings.debugMode = false;
		Field f = DebugLog.class.getDeclaredField("values");
		f.setAccessible(true);
		Hashtable values = (Hashtable) f.get(null);
		// MIDP key codes: 42 is star, 35 pound, 48 the 0 key, 49 the 1 key.
		int[] keys = { 42, 35, 42, 35, 48 };
		for (int i = 0; i < 4; i++) {
			Host.canvas.keyPressed(keys[i]);
		}
		assertTrue(ClientConfig.cheatFlag);
		// Star pound star pound sets cheatFlag and stores 1 under varDebugModel; the 0 key that
		// follows then turns debugMode on.
		assertEquals(new Integer(1), values.get("varDebugModel"));
		assertFalse(Settings.debugMode);
		Host.canvas.keyPressed(48);
		assertTrue(ClientConfig.cheatFlag);
		assertTrue(Settings.debugMode);
		// A wrong key starts over: * # 1 * # * # only toggles at the second # pair.
		int[] broken = { 42, 35, 49, 42, 35, 42 };
		for (int i = 0; i < broken.length; i++) {
			Host.canvas.keyPressed(broken[i]);
		}
		assertTrue(ClientConfig.cheatFlag);
		Host.canvas.keyPressed(35);
		assertFalse(ClientConfig.cheatFlag);
		assertEquals(new Integer(0), values.get("varDebugModel"));
		assertTrue(Settings.debugMode);
	}
}

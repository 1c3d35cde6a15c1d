package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * A script builds a widget screen through the base natives: one command holding a grid, a border
 * and a flow group with labels and a text box, decorated through natives 22102/22104 and the
 * layer natives; one frame lays it out and paints it onto an image.
 */
public class WidgetScreenTest {
	/**
	 * Length of each node array; node() writes indices up to 58, so it must stay above that.
	 */
	static final int NODE = 70;
	EtfAssembler etf;
	EtfAssembler.Code c;
	ScriptInstance script;
	int[] pixels = new int[176 * 176];

	@Before
	public void setUp() {
		Host.start();
		// Mode 0, module 0, 40 globals and a 64-slot stack; every global index used here must stay
		// under 40.
		etf = new EtfAssembler(0, 0, 40, 64);
		// String 0 ("w") names every node and string 1 ("hi") is the layer text; the indices
		// follow the order of these calls.
		etf.addString("w");
		etf.addString("hi");
		c = new EtfAssembler.Code();
	}

	/** Global g holds a new node array: id, x, y, width, height; paints itself, no content size. */
	void node(int g, int x, int y, int w, int h) {
		c.op(58).u16(NODE).storeGlobal(g);
		set(g, 1, 100 + g);
		set(g, 3, x);
		set(g, 4, y);
		set(g, 5, w);
		set(g, 6, h);
		set(g, 23, -1);
		set(g, 24, -1);
		set(g, 31, -1);
		set(g, 58, 1000);
	}

	void set(int g, int index, int value) {
		// The value goes first, then the array, then the index, before op 60.
		c.pushInt(value).loadGlobal(g).pushInt(index).op(60);
	}

	/** Calls native id with the arguments; g(n) stands for global n. */
	void call(int id, int[] args) {
		for (int i = 0; i < args.length; i++) {
			// An argument from 0x40000000 to 0x400000FF is read as the global in its low byte,
			// e.g. g(5) = 0x40000005, so a literal in that range cannot be passed.
			if ((args[i] & 0xFFFFFF00) == 0x40000000) {
				c.loadGlobal(args[i] & 0xFF);
			} else {
				c.pushInt(args[i]);
			}
		}
		c.callNative(id, args.length, false);
	}

	static int g(int g) {
		return 0x40000000 | g;
	}

	/** Makes node g of kind native with name "w" (labels and text get "hi" or ""). */
	void make(int nativeId, int g) {
		// Natives 103 and 104 take a second string argument; both get string 0 here.
		if (nativeId == 103 || nativeId == 104) {
			call(nativeId, new int[] { g(g), etf.stringRef(0), etf.stringRef(0) });
		} else {
			call(nativeId, new int[] { g(g), etf.stringRef(0) });
		}
	}

	void background(int g, int color) {
		call(22104, new int[] { g(g), color });
	}

	/** Runs init, one frame's update and one paint pass; pixels holds the image afterwards. */
	void runFrame() {
		// This ends init, so nothing emitted after runFrame runs; each test calls runFrame once.
		c.retVoid();
		// init is added first so it gets function index 0, ahead of the entry points e1 to e6.
		etf.addFunction("init", 0, c.toBytes());
		for (int i = 1; i <= 6; i++) {
			etf.addFunction("e" + i, 0, new EtfAssembler.Code().retVoid().toBytes());
		}
		ClientConfig.cache.write("screen.etf", etf.compressed());
		script = Platform.getById(Platform.openItem("screen", (byte) 1));
		Host.canvas.update();
		Image image = Image.createImage(176, 176);
		Host.canvas.paint(image.getGraphics());
		image.getRGB(pixels, 0, 176, 0, 0, 176, 176);
	}

	int pixel(int x, int y) {
		// getRGB gives ARGB; the mask drops alpha so pixels compare with 0xRRGGBB colours.
		return pixels[y * 176 + x] & 0xFFFFFF;
	}

	int[] attrs(int g) {
		return (int[]) script.runtime.dereference(script.runtime.globals[g]);
	}

	Widget widget(int g) {
		return script.findObject(script.runtime.globals[g]);
	}

	/** The node g sits at screen (x, y) with size (w, h), and its background shows there. */
	void assertPlaced(int g, int x, int y, int w, int h, int color) {
		Widget widget = widget(g);
		// Widget.bounds is one shared static rectangle; read it before the next getScreenBounds
		// call overwrites it.
		widget.getScreenBounds(Widget.bounds);
		assertEquals("x of " + g, x, Widget.bounds.x);
		assertEquals("y of " + g, y, Widget.bounds.y);
		assertEquals("width of " + g, w, Widget.bounds.width);
		assertEquals("height of " + g, h, Widget.bounds.height);
		assertEquals(color, pixel(x, y));
		assertEquals(color, pixel(x + w - 1, y + h - 1));
	}

	/** Command 0 (whole screen) holding group 1 at (ox, oy) of w x h; the group's background is grey. */
	void commandWithGroup(int ox, int oy, int w, int h) {
		node(0, 0, 0, 176, 176);
		make(102, 0);
		node(1, ox, oy, w, h);
		make(101, 1);
		call(106, new int[] { g(0), g(1) });
		background(1, 0x808080);
	}

	@Test
	public void aScriptScreenIsMadeRegisteredAndPainted() {
		commandWithGroup(10, 20, 100, 60);
		node(2, 5, 5, 30, 12);
		make(103, 2);
		node(3, 40, 5, 50, 30);
		make(105, 3);
		node(4, 5, 40, 60, 12);
		for (int i = 15; i <= 18; i++) {
			set(4, i, 1);
		}
		call(120, new int[] { 104 }); // node 4 paints its 1-pixel borders in its background colour
		make(104, 4);
		call(121, new int[] { g(4), 0xFFFF00, -1, 0 });
		call(106, new int[] { g(1), g(2) });
		call(106, new int[] { g(1), g(3) });
		call(106, new int[] { g(1), g(4) });
		background(2, 0xFF0000);
		c.op(58).u16(2).storeGlobal(5); // two border rings, blue outside, black inside
		set(5, 0, 0x0000FF);
		// Only ring 0 is set; ring 1 is left at 0, which paints black inside the blue one.
		call(22102, new int[] { g(3), g(5) });
		background(3, 0x00FF00);
		runFrame();
		ItemCollector command = (ItemCollector) widget(0);
		assertSame(command, script.commands.elementAt(0));
		assertSame(command, widget(3).getCollector());
		assertTrue(widget(2) instanceof ScrollingLabel);
		assertTrue(widget(3) instanceof TextInputBox);
		assertTrue(widget(4) instanceof WrappedText);
		assertEquals(0x808080, pixel(10, 20));
		assertPlaced(2, 15, 25, 30, 12, 0xFF0000);
		// Node 3 spans (50, 25) to (99, 54): the outer ring is on its corner, the inner ring one
		// pixel in at (51, 53), and its green starts at (52, 27).
		assertEquals(0x0000FF, pixel(50, 25));
		assertEquals(0x000000, pixel(51, 53));
		assertEquals(0x00FF00, pixel(52, 27));
		// Node 4 spans (15, 60) to (74, 71): (10, 20) plus (5, 40), size 60 x 12.
		assertEquals(0xFFFF00, pixel(15, 60));
		assertEquals(0xFFFF00, pixel(74, 71));
		assertTrue(command.isDone());
	}

	@Test
	public void aFocusedWidgetWithABackgroundShowsItsFocusRing() {
		commandWithGroup(0, 0, 100, 100);
		node(2, 10, 10, 30, 20);
		make(100, 2);
		call(106, new int[] { g(1), g(2) });
		background(2, 0x00FF00);
		c.op(58).u16(1).storeGlobal(5);
		set(5, 0, 0xFF00FF);
		call(22107, new int[] { g(2), g(5) }); // a ring only while focused
		call(200, new int[] { g(2) });
		runFrame();
		// The ring covers node 2's corners (10, 10) and (39, 29); one pixel in, its green
		// background shows.
		assertEquals(0xFF00FF, pixel(10, 10));
		assertEquals(0xFF00FF, pixel(39, 29));
		assertEquals(0x00FF00, pixel(11, 11));
		widget(2).releaseFocus();
		Host.canvas.paint(Host.black());
		assertEquals(0x00FF00, Host.rgb(10, 10));
	}

	@Test
	public void gridSpansAndFreeCells() {
		commandWithGroup(0, 0, 120, 80);
		call(111, new int[] { g(1), 2, 0, 2, 2 }); // two columns, gaps 2
		node(2, 0, 0, 50, 10);
		node(3, 0, 0, 20, 10);
		node(4, 0, 0, 20, 14);
		for (int i = 2; i <= 4; i++) {
			make(103, i);
			call(106, new int[] { g(1), g(i) });
			background(i, 0x100000 * i);
		}
		call(114, new int[] { g(1), g(2), 0, 0, 2, 1, 0, 0, 0, 0 }); // spans row 0
		runFrame();
		// 50 over two columns asks 25 of the first and 23 of the second
		assertPlaced(2, 0, 0, 50, 10, 0x200000);
		// y 12: row 0 of 10 plus the gap of 2.
		assertPlaced(3, 0, 12, 20, 10, 0x300000);
		// x 27: column 0 takes node 2's 25, plus the gap of 2.
		assertPlaced(4, 27, 12, 20, 14, 0x400000);
	}

	@Test
	public void aGridGrowsForAWideSpanAndItsSpillAndMeasuresAnEmptyGrid() {
		commandWithGroup(0, 0, 120, 80);
		call(111, new int[] { g(1), 2, 1, 0, 0 }); // two columns, one row, no gaps
		node(2, 0, 0, 30, 10);
		node(3, 0, 0, 20, 8);
		node(4, 0, 0, 50, 50);
		node(5, 0, 0, 50, 50);
		make(100, 2);
		make(100, 3);
		make(101, 4);
		make(101, 5);
		call(111, new int[] { g(4), 2, 2, 4, 4 }); // an empty 2 x 2 grid: 4 x 4 for its gaps
		call(111, new int[] { g(5), 3, 0, 5, 5 }); // empty, rows as needed: none, 10 x 0
		for (int i = 2; i <= 5; i++) {
			call(106, new int[] { g(1), g(i) });
			background(i, 0x100000 * i);
		}
		call(114, new int[] { g(1), g(2), 0, 0, 3, 1, 0, 0, 6, 0 }); // three columns wide, 6 in from the left
		runFrame();
		// columns 20 (node 3 without node 2's inset), 12 and 12; nodes 3 to 5 spill into rows 1 and 2
		assertPlaced(2, 6, 0, 30, 10, 0x200000);
		assertPlaced(3, 0, 10, 20, 8, 0x300000);
		assertPlaced(4, 20, 10, 4, 4, 0x400000);
		widget(5).getScreenBounds(Widget.bounds);
		// y 18: row 0 of 10 plus row 1 of 8, node 3's height.
		assertEquals(18, Widget.bounds.y);
		assertEquals(10, Widget.bounds.width);
	}

	@Test
	public void borderSlotsInsideTheMargins() {
		commandWithGroup(90, 0, 80, 60);
		for (int i = 15; i <= 18; i++) {
			set(1, i, 2);
		}
		call(112, new int[] { g(1), 0, 0, 0, 0 });
		// Slot flags as the asserts place them: 1 top, 2 bottom, 8 left, 16 right, 4 center.
		int[] slots = { 1, 2, 8, 16, 4 };
		int[][] sizes = { { 10, 10 }, { 10, 8 }, { 10, 10 }, { 12, 10 }, { 5, 5 } };
		for (int i = 0; i < 5; i++) {
			node(2 + i, 0, 0, sizes[i][0], sizes[i][1]);
			make(100, 2 + i);
			call(110, new int[] { g(1), g(2 + i), slots[i] });
			background(2 + i, 0x100000 * (2 + i));
		}
		runFrame();
		assertPlaced(2, 92, 2, 76, 10, 0x200000); // top
		assertPlaced(3, 92, 50, 76, 8, 0x300000); // bottom, above the bottom margin
		// y 12 = margin 2 + top 10; height 38 = 60 less margins 2 + 2, top 10 and bottom 8.
		assertPlaced(4, 92, 12, 10, 38, 0x400000); // left
		assertPlaced(5, 156, 12, 12, 38, 0x500000); // right, inside the right margin
		// x 102 = 92 + left 10; width 54 reaches the right slot at 156.
		assertPlaced(6, 102, 12, 54, 38, 0x600000); // center
		assertEquals(0x808080, pixel(169, 59));
		// measured again: the top's 76 and the left and right margins, the group's own width
		GroupElement group = (GroupElement) widget(1);
		assertEquals(80, group.layout.measure(group).width);
	}

	@Test
	public void flowAlignsAcrossTheGroup() {
		commandWithGroup(0, 70, 100, 60);
		call(113, new int[] { g(1), 32, 1, 3 }); // down, centred, gap 3
		node(2, 0, 0, 40, 10);
		make(103, 2);
		node(3, 0, 0, 60, 16);
		make(105, 3);
		node(4, 0, 0, 100, 60);
		make(101, 4);
		call(113, new int[] { g(4), 16, 32, 4 }); // across, to the bottom, gap 4
		node(5, 0, 0, 10, 10);
		make(100, 5);
		node(6, 0, 0, 10, 20);
		make(100, 6);
		call(106, new int[] { g(1), g(2) });
		call(106, new int[] { g(1), g(3) });
		call(106, new int[] { g(0), g(4) });
		call(106, new int[] { g(4), g(5) });
		call(106, new int[] { g(4), g(6) });
		for (int i = 2; i <= 6; i++) {
			background(i, 0x100000 * i);
		}
		runFrame();
		// Centred: x 30 = (100 - 40) / 2 and x 20 = (100 - 60) / 2; y 83 = 70 + 10 + gap 3.
		assertPlaced(2, 30, 70, 40, 10, 0x200000);
		assertPlaced(3, 20, 83, 60, 16, 0x300000);
		// Node 4 sits at (0, 0), 60 high: node 5 ends on its bottom at y 50 = 60 - 10, node 6 at y
		// 40 = 60 - 20, x 14 = 10 + gap 4.
		assertPlaced(5, 0, 50, 10, 10, 0x500000);
		assertPlaced(6, 14, 40, 10, 20, 0x600000);
	}

	@Test
	public void removingAllChildrenLetsGoOfEach() {
		commandWithGroup(0, 0, 100, 100);
		node(2, 0, 0, 100, 100);
		make(101, 2);
		call(106, new int[] { g(0), g(2) });
		for (int i = 3; i <= 6; i++) {
			node(i, 0, 0, 5, 5);
			make(100, i);
			call(106, new int[] { g(i < 5 ? 1 : 2), g(i) });
		}
		call(109, new int[] { g(1), 0 }); // the nodes stay with the script
		call(109, new int[] { g(2), 1 }); // the nodes go too
		runFrame();
		assertNull(widget(3).parent);
		assertNull(widget(4).parent);
		assertNull(widget(5));
		assertNull(widget(6));
	}

	@Test
	public void decorationOfAnUnregisteredNodeIsIgnored() {
		commandWithGroup(0, 0, 50, 50);
		node(2, 0, 0, 10, 10); // an array never made into a widget
		background(2, 0xFF0000);
		call(22102, new int[] { g(2), g(2) });
		call(22112, new int[] { g(2), 1 });
		runFrame();
		assertNull(widget(2));
		assertEquals(0x808080, pixel(0, 0));
		assertEquals(2, script.objectsById.size()); // the command and its group only
	}

	/** Layers set by natives paint their marks: text, shadow, bitmap button, badge, flash frame, blink ring. */
	@Test
	public void layersPaintTheirMarks() {
		Image strip = Image.createImage(12, 6); // two 6x6 frames: 0 red, 1 blue
		Graphics sg = strip.getGraphics();
		sg.setColor(0xFF0000);
		sg.fillRect(0, 0, 6, 6);
		sg.setColor(0x0000FF);
		sg.fillRect(6, 0, 6, 6);
		// bitmap goes through call() as a plain int; a value from 0x40000000 to 0x400000FF would
		// be loaded as a global instead.
		int bitmap = ScriptVm.allocateIn(null, new Bitmap(strip, 6, 6));
		commandWithGroup(0, 0, 176, 176);
		for (int i = 2; i <= 4; i++) {
			node(i, 10, 40 * i - 70, 60, 20);
			make(100, i);
			call(106, new int[] { g(1), g(i) });
		}
		call(22044, new int[] { g(2), etf.stringRef(1), 2, 2, 0, 0xFFFFFF, 0, 0 });
		call(22042, new int[] { g(2), 1, 1, 4, 4, 0, 255 }); // flat black shadow 4 right, 4 down
		call(22037, new int[] { g(3), bitmap, 0, 1, 0, 0, 1, 0 }); // caps red, middle blue
		call(22045, new int[] { g(3), bitmap, 0, 60, 0, Graphics.TOP | Graphics.RIGHT });
		call(22040, new int[] { g(4), bitmap, 1, 4, 4, 0 });
		c.op(58).u16(1).storeGlobal(5);
		set(5, 0, 0x00FF00);
		call(22041, new int[] { g(4), 1, g(5), g(5), 1 });
		call(22047, new int[] { g(4), 1 }); // the blink ring shows without focus
		runFrame();
		int white = 0;
		// Only the count is checked, since where the glyphs fall depends on the font.
		for (int y = 10; y < 30; y++) {
			for (int x = 10; x < 70; x++) {
				white += pixel(x, y) == 0xFFFFFF ? 1 : 0;
			}
		}
		assertTrue(white > 0);
		// Node 2 ends at (69, 29); the shadow reaches (73, 33), so (71, 20) and (40, 31) are black
		// and (75, 20) is grey.
		assertEquals(0, pixel(71, 20));
		assertEquals(0, pixel(40, 31));
		assertEquals(0x808080, pixel(75, 20));
		assertEquals(0xFF0000, pixel(10, 57)); // the button band is centred: 50 + (20 - 6) / 2
		assertEquals(0x0000FF, pixel(40, 62));
		assertEquals(0xFF0000, pixel(69, 62));
		assertEquals(0x808080, pixel(40, 56));
		assertEquals(0xFF0000, pixel(64, 50)); // badge right edge on the node's
		assertEquals(0x808080, pixel(63, 50));
		// Frame 1 is drawn 4 in: (10, 90) + (4, 4) = (14, 94).
		assertEquals(0x0000FF, pixel(14, 94));
		assertEquals(0x808080, pixel(13, 94));
		// The ring lies on node 4's corners (10, 90) and (69, 109); one pixel in, with no
		// background, the group's grey shows.
		assertEquals(0x00FF00, pixel(10, 90));
		assertEquals(0x00FF00, pixel(69, 109));
		assertEquals(0x808080, pixel(11, 91));
	}
}

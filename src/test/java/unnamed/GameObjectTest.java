/*
 * Checks the engine's panels, groups, items, path moves, area handlers, followers, hit tests and
 * target entry by running small assembled script modules or calling natives through a VM, then
 * reading engine statics and the objects the scripts made. setUp puts every shared static back to
 * a known state before each test, because the registry, navigator, offsets, scene and canvas
 * target all outlive a single test. The helpers build what the tests need: layout writes a Layout
 * file into the cache, module builds a script whose init runs the test's code, open loads that
 * script, and panel makes a bare panel for the hit tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** Panels, groups, items, followers, hit tests and entering targets, through the natives and the engine's calls. */
public class GameObjectTest {

	@Before
	public void setUp() {
		// Host.start starts the device only once per JVM, but on every call it resets the
		// platform, the event queue and the load state. The lines after it clear what the tests
		// below change themselves.
		Host.start();
		ObjectRegistry.clearAll();
		AppState.current = null;
		Navigator.current.reset();
		Navigator.lockLevel = 0;
		Navigator.tracking = true;
		Offset.x = Offset.y = 0;
		Scene.collector = null;
		Host.canvas.target = null;
	}

	/** A Layout file: one layer (id 0) with nothing drawn, and actions with the bounds given (x, y, w, h each). */
	static byte[] layout(int[] bounds) throws IOException {
		// Each block's fields are written through p into b, and block then copies b into the file
		// and empties it. The next block's fields can only be written after that call, so the
		// order of the writes here matters.
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream p = new DataOutputStream(b);
		p.writeUTF("main");
		p.writeByte(1);
		p.writeShort(0);
		block(out, "LAYR", b);
		p.writeShort(1);
		p.writeByte(-1);
		p.writeShort(0);
		p.writeShort(0);
		p.writeShort(0);
		block(out, "FRAM", b);
		// The action count is written as a single byte, so this holds only for small counts; the
		// chain test writes 4.
		p.writeByte(bounds.length / 4);
		// Each action writes its four bounds as shorts, followed by the same three fixed fields.
		for (int i = 0; i < bounds.length; i += 4) {
			for (int j = 0; j < 4; j++) {
				p.writeShort(bounds[i + j]);
			}
			p.writeByte(1);
			p.writeShort(0);
			p.writeByte(2);
		}
		block(out, "ACTN", b);
		return file.toByteArray();
	}

	/**
	 * Writes a block as its four-letter tag, the payload length as an int, then the payload. It
	 * resets the payload buffer afterwards so the caller can build the next block in it.
	 */
	private static void block(DataOutputStream out, String tag, ByteArrayOutputStream payload) throws IOException {
		out.writeBytes(tag);
		out.writeInt(payload.size());
		payload.writeTo(out);
		payload.reset();
	}

	/** A 16 x 16 square centred on the panel's position. */
	static final String SQUARE = "square.lay";

	static ScriptInstance open(String name, EtfAssembler etf) {
		// The script is stored in the cache as name + ".etf", and the ScriptInstance is then
		// looked up by the id that openItem returns.
		ClientConfig.cache.write(name + ".etf", etf.compressed());
		return Platform.getById(Platform.openItem(name, (byte) 1));
	}

	/**
	 * init takes index 0 and e1..e6 take indices 1 to 6, so the first function a test adds gets
	 * index 7. That is why the tests export 7 and 8, and why the area handler is called function
	 * 9.
	 */
	static EtfAssembler module(byte[] entry0) {
		EtfAssembler etf = new EtfAssembler(0, 0, 12, 64);
		etf.addFunction("init", 2, entry0);
		for (int i = 1; i <= 6; i++) {
			etf.addFunction("e" + i, 0, new EtfAssembler.Code().retVoid().toBytes());
		}
		return etf;
	}

	/**
	 * Gives the panel the SQUARE layout, so the hit tests treat it as a 16x16 box around (x, y);
	 * group is what Collisions.check filters on.
	 */
	static Panel panel(int id, int x, int y, int group) {
		Panel p = Panel.create(7, id, x, y, 0);
		p.setName(SQUARE);
		p.group = group;
		p.active = true;
		return p;
	}

	@Test
	public void aScriptMakesPanelsAGroupAndAnItemAndReadsThemBack() {
		EtfAssembler.Code c = new EtfAssembler.Code();
		// Every native result goes into its own global, so the asserts below can read them from
		// s.runtime.globals.
		c.pushInt(7).pushInt(501).pushInt(40).pushInt(50).pushInt(3).callNative(20497, 5, true).storeGlobal(0);
		c.loadGlobal(0).pushInt(9).callNative(21003, 2, false);
		c.loadGlobal(0).callNative(21002, 1, true).storeGlobal(1);
		c.loadGlobal(0).callNative(20632, 1, true).storeGlobal(2);
		c.pushInt(8).pushInt(600).callNative(350, 2, true).storeGlobal(3);
		c.loadGlobal(3).loadGlobal(0).pushInt(0).pushInt(0).callNative(20688, 4, false);
		c.pushInt(9).pushInt(77).callNative(351, 2, true).storeGlobal(4);
		c.loadGlobal(4).pushInt(12).callNative(21061, 2, false);
		c.pushInt(77).callNative(22135, 1, true).callNative(21062, 1, true).storeGlobal(5);
		c.pushInt(7).pushInt(502).callNative(22169, 2, true).storeGlobal(6);
		c.loadGlobal(0).loadGlobal(6).callNative(20684, 2, false);
		c.loadGlobal(6).callNative(21004, 1, true).storeGlobal(7);
		c.loadGlobal(0).pushInt(4).callNative(20693, 2, false);
		c.pushInt(1).pushInt(2).pushInt(3).callNative(20740, 3, false);
		c.retVoid();
		ScriptInstance s = open("maker", module(c.toBytes()));
		int[] g = s.runtime.globals;

		Panel p = ObjectRegistry.getById(501);
		assertSame(p, s.runtime.getObject(g[0]));
		assertSame(s.runtime, p.controller);
		assertEquals(40, p.x);
		assertEquals(9, g[1]);
		assertEquals(3, g[2]);
		PanelGroup group = (PanelGroup) s.runtime.getObject(g[3]);
		assertSame(group, p.container);
		assertSame(p, group.children.elementAt(0));
		assertEquals(12, g[5]);
		assertEquals(77, ((ItemSprite) s.runtime.getObject(g[4])).itemId);
		Panel child = ObjectRegistry.getById(502);
		assertSame(p, child.parent);
		assertSame(s.runtime, child.controller);
		assertEquals(1, g[7]);
		assertEquals(4, p.alignment);
		// Colours 1, 2 and 3 packed into red, green and blue give 0x010203.
		assertEquals(0x010203, Tint.red << 16 | Tint.green << 8 | Tint.blue);
	}

	@Test
	public void aScreenGroupNamedByAScriptTakesTheCurrentStateAsItsMainPanel() throws IOException {
		AppState.current = AppState.open(5, SQUARE);
		EtfAssembler.Code c = new EtfAssembler.Code();
		c.pushInt(35).pushInt(5).pushInt(0).pushInt(0).pushInt(0).callNative(20497, 5, true).storeGlobal(0);
		c.loadGlobal(0).callNative(20651, 0, true).callNative(20684, 2, false);
		c.retVoid();
		EtfAssembler etf = module(c.toBytes());
		etf.addFunction("name", 0, new EtfAssembler.Code().loadGlobal(0).pushInt(etf.stringRef(etf.addString(SQUARE)))
				.callNative(354, 2, false).retVoid().toBytes());
		etf.addFunction("out", 0, new EtfAssembler.Code().loadGlobal(0).callNative(20651, 0, true).callNative(20685, 2, false)
				.retVoid().toBytes());
		etf.export("name", 7);
		etf.export("out", 8);
		ScriptInstance s = open("screens", etf);
		// With the load event dropped, the event peeked below can only come from the "name" call.
		ScriptEventQueue.clearAll(); // the script's own load event
		ScreenGroup screen = (ScreenGroup) s.runtime.getObject(s.runtime.globals[0]);
		s.callFunction("name", null);
		assertEquals(0, AppState.current.mode); // no sprite while the Layout is asked for
		ClientConfig.cache.write(SQUARE, layout(new int[] { -8, -8, 16, 16 }));
		Host.canvas.update();
		assertEquals(2, AppState.current.mode);
		assertSame(screen, AppState.current.parent);
		assertSame(screen, Navigator.current.activeGroup);
		assertEquals(10040, ScriptEventQueue.peekKey());
		// The low 16 bits of the event value index ScriptVm.heap, where the array holds 5 and 2.
		assertArrayEquals(new int[] { 5, 2 }, (int[]) ScriptVm.heap[ScriptEventQueue.peekValue() & 0xFFFF]);
		screen.update(); // slot 0 holds the main panel: the navigator stops
		assertFalse(Navigator.current.runsAt(1));

		s.callFunction("out", null);
		assertEquals(0, AppState.current.mode);
		assertNull(AppState.current.parent);
		assertSame(AppState.current, Navigator.current.activeGroup);
	}

	@Test
	public void aPanelSentAlongAPathReachesItsEndOverFrames() throws InterruptedException {
		EtfAssembler.Code c = new EtfAssembler.Code();
		c.pushInt(7).pushInt(800).pushInt(0).pushInt(0).pushInt(0).callNative(20497, 5, true).storeGlobal(0);
		c.loadGlobal(0).pushInt(40).pushInt(30).pushInt(200).callNative(355, 4, false).retVoid();
		open("walker", module(c.toBytes()));
		Panel p = ObjectRegistry.getById(800);
		// The move from (0, 0) to (40, 30) covers 50 units, since 30² + 40² = 50².
		Host.canvas.update(); // 50 units take 250 ms
		assertTrue(p.x > 0 && p.x < 40);
		// Allows up to 100 frames about 10 ms apart, which is well over the 250 ms the move takes,
		// and stops as soon as the mover is no longer moving.
		for (int i = 0; i < 100 && p.mover.moving; i++) {
			Thread.sleep(10);
			Host.canvas.update();
		}
		assertFalse(p.mover.moving);
		assertEquals(40, p.x);
		assertEquals(30, p.y);
	}

	@Test
	public void anAreaHandlerRunsAtTheFrameNotInsideTheNativeThatMoved() {
		ClientConfig.cache.write("18.pkg", new byte[] { 1 });
		AppState.current = AppState.open(1, SQUARE);
		EtfAssembler etf = module(new EtfAssembler.Code().retVoid().toBytes());
		etf.addFunction("watch", 3, new EtfAssembler.Code().loadLocal(0).loadLocal(1).loadLocal(2).pushInt(9)
				.callNative(20991, 4, false).retVoid().toBytes());
		etf.addFunction("enter", 0, new EtfAssembler.Code().pushInt(0x123).pushInt(0).pushInt(70).pushInt(80).pushInt(512)
				.callNative(20629, 5, false).retVoid().toBytes());
		// the handler (function 9) calls a native of its own: unlisten(121)
		etf.addFunction("area", 2, new EtfAssembler.Code().loadLocal(0).storeGlobal(0).loadLocal(1).storeGlobal(1)
				.pushInt(121).callNative(21, 1, false).retVoid().toBytes());
		etf.export("watch", 7);
		etf.export("enter", 8);
		ScriptInstance s = open("areas", etf);
		ScriptEventQueue.clearAll();
		int[] inside = new int[2];
		// Two areas are watched: (0, 0, 10, 10) and (60, 70, 20, 20). The point (70, 80) lies only
		// in the second, which is index 1 of inside.
		s.callFunction("watch", new Object[] { new int[] { 1 }, new int[] { 0, 0, 10, 10, 60, 70, 20, 20 }, inside });
		s.callFunction("enter", null); // loads the target's package
		s.callFunction("enter", null); // moves the current state into area 1

		// Entering has queued the event, but the area handler has not yet run, so inside[1] is
		// still 0.
		assertEquals(10122, ScriptEventQueue.peekKey());
		assertEquals(0x123, ScriptEventQueue.peekValue());
		assertEquals(0, inside[1]);
		Host.canvas.update();
		// After one frame the handler has stored its two arguments, both 1, into globals 0 and 1,
		// and inside now marks only the second area.
		assertEquals(1, s.runtime.globals[0]);
		assertEquals(1, s.runtime.globals[1]);
		assertArrayEquals(new int[] { 0, 1 }, inside);
	}

	@Test
	public void aFollowerReachesItsTargetCallsTheScriptAndLeaves() throws IOException {
		// Four 6x6 actions at the origin form the chain the follower is built from.
		ClientConfig.cache.write("chain.lay", layout(new int[] { 0, 0, 6, 6, 0, 0, 6, 6, 0, 0, 6, 6, 0, 0, 6, 6 }));
		EtfAssembler.Code c = new EtfAssembler.Code();
		c.pushInt(7).pushInt(700).pushInt(30).pushInt(40).pushInt(0).callNative(20497, 5, true).storeGlobal(1);
		c.retVoid();
		EtfAssembler etf = module(c.toBytes());
		etf.addFunction("go", 0, new EtfAssembler.Code().loadLocal(0).pushInt(0).pushInt(0).pushInt(0).loadLocal(2)
				.loadLocal(1).pushInt(8).pushInt(0).pushInt(0).callNative(20997, 9, false).retVoid().toBytes());
		etf.addFunction("done", 0, new EtfAssembler.Code().pushInt(77).storeGlobal(0).retVoid().toBytes());
		etf.export("go", 7);
		ScriptInstance s = open("chaser", etf);
		Panel target = ObjectRegistry.getById(700);
		// four segments, then one: a step of under one unit on both axes
		for (int segments = 4; segments > 0; segments -= 3) {
			// globals[0] is cleared on each pass, so the value 77 proves that "done" ran again for
			// that pass.
			s.runtime.globals[0] = 0;
			s.callFunction("go", new Object[] { new Integer(s.runtime.globals[1]), Resources.load("chain.lay"), new Integer(segments) });
			// The follower is the newest object in the registry, so it is the last element.
			Panel follower = (Panel) ObjectRegistry.objects.lastElement();
			assertTrue(follower instanceof FollowerSprite);
			assertTrue(target.followed);

			// Updates every object until the follower removes itself, with 100 updates as the
			// limit.
			for (int i = 0; i < 100 && ObjectRegistry.objects.contains(follower); i++) {
				ObjectRegistry.updateAll();
			}
			assertFalse(ObjectRegistry.objects.contains(follower));
			assertEquals(77, s.runtime.globals[0]);
			assertFalse(target.followed);
		}
	}

	@Test
	public void collisionsHitAndMiss() throws IOException {
		ClientConfig.cache.write(SQUARE, layout(new int[] { -8, -8, 16, 16 }));
		AppState.current = AppState.open(1, SQUARE);
		Panel a = panel(11, 100, 100, 1);
		Panel b = panel(12, 130, 100, 2);
		Panel hidden = panel(13, 100, 100, 1);
		hidden.active = false;
		AppState.current.addChild(a);
		a.addChild(hidden);
		AppState.current.addChild(b);
		int[] hits = new int[3];

		// Panel a covers 92..108 on both axes, so (105, 95) hits it. The hidden child overlaps a,
		// but it is inactive, so only a's id 11 is reported.
		assertTrue(Collisions.check(AppState.current, 0, 105, 95, -1, hits, true));
		assertArrayEquals(new int[] { 1, 11, 0 }, hits);
		assertFalse(Collisions.check(AppState.current, 2, 105, 95, -1, hits, true)); // other group
		assertFalse(Collisions.check(AppState.current, 0, 105, 95, 11, hits, true)); // skipped id
		// The point (120, 100) falls in the gap between a (92..108) and b (122..138), so it hits
		// neither.
		assertFalse(Collisions.check(AppState.current, 0, 120, 100, -1, hits, true)); // between them
		assertEquals(0, hits[0]);
		// Shifted by -20, b spans 102..118, which overlaps a's 92..108. Shifted by -10 it spans
		// 112..128 and misses a.
		assertTrue(Collisions.checkEntity(AppState.current, -20, 0, b, hits, true));
		assertEquals(11, hits[1]);
		assertFalse(Collisions.checkEntity(AppState.current, -10, 0, b, hits, true));
		assertSame(a, Scene.instance.lookup(100, 100));

		// native 22168: a tap in screen coordinates, shifted by Offset; none while locked
		DebugLog vm = AppDisplay.vmFactory.create(null);
		Offset.x = 90;
		Offset.y = 80;
		// The tap (40, 20) plus the offset (90, 80) gives (130, 100), which is b's centre. The tap
		// (30, 20) gives (120, 100), the gap between the panels.
		assertEquals(1, vm.dispatch((short) 22168, new int[] { 40, 20 }));
		assertEquals(0, vm.dispatch((short) 22168, new int[] { 30, 20 }));
		// A lock level above zero makes the same tap return 0.
		Navigator.lockLevel = 1;
		assertEquals(0, vm.dispatch((short) 22168, new int[] { 40, 20 }));
	}

	@Test
	public void enteringATargetLoadsItsPackageOnceThenOnlyMoves() {
		byte[] pkg = new byte[] { 1, 2, 3 };
		ClientConfig.cache.write("18.pkg", pkg);
		AppState.current = AppState.open(1, SQUARE);
		DebugLog vm = AppDisplay.vmFactory.create(null);

		// The first entry finds the package in the cache, loads it straight away and leaves
		// nothing pending.
		vm.dispatch((short) 20629, new int[] { 0x123, 0, 40, 60, 512 });
		assertEquals(0x123, Host.canvas.target.id);
		assertSame(pkg.length, Host.canvas.target.data.length);
		assertNull(Host.canvas.pendingTarget);
		assertEquals(0x123, vm.dispatch((short) 20630, new int[0]));
		assertEquals(40, Navigator.current.startX); // the first position entered
		assertEquals(123456789, ScriptEventQueue.peekKey());
		Target loaded = Host.canvas.target;

		// The same id again keeps the loaded target and only moves the current state to (70, 80);
		// the navigator's start position stays at the first entry.
		vm.dispatch((short) 20629, new int[] { 0x123, 0, 70, 80, 512 });
		assertSame(loaded, Host.canvas.target);
		assertEquals(70, AppState.current.x);
		assertEquals(80, AppState.current.y);
		assertEquals(70 - 88, Offset.x); // the view follows the current state
		assertEquals(10122, ScriptEventQueue.peekKey());
		assertEquals(0x123, ScriptEventQueue.peekValue());
		assertEquals(40, Navigator.current.startX);

		// a package the cache lacks is asked for; the player stays at the loaded target
		vm.dispatch((short) 20629, new int[] { 0x200, 0, 10, 10, 512 });
		assertSame(loaded, Host.canvas.target);
	}
}

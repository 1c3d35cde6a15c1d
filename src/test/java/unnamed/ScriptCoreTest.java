package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** Script modules load from the cache and run in the engine's own VM. */
public class ScriptCoreTest {

	@Before
	public void setUp() {
		Host.start();
	}

	/** An entry point that does nothing: 0 after load, 1 update, 3 input, 4 paint, 6 event. */
	static byte[] nothing() {
		return new EtfAssembler.Code().retVoid().toBytes();
	}

	/** A module whose entry points 1..6 do nothing and whose entry 5 stores code in ScriptState.mode. */
	static EtfAssembler module(int moduleId, byte[] entry0, int destroyCode) {
		EtfAssembler etf = new EtfAssembler(0, moduleId, 8, 64);
		etf.addFunction("init", 2, entry0);
		for (int i = 1; i <= 6; i++) {
			// Entry 5 passes destroyCode to native 20482, and closeRunsEntryPointFive reads it
			// back from ScriptState.mode.
			etf.addFunction("e" + i, 0, i == 5
					? new EtfAssembler.Code().pushInt(destroyCode).callNative(20482, 1, false).retVoid().toBytes()
					: nothing());
		}
		return etf;
	}

	@Test
	public void modulesLoadFromTheCacheAndRun() {
		EtfAssembler lib = new EtfAssembler(1, 1, 1, 0);
		lib.addFunction("twice", 0, new EtfAssembler.Code().loadLocal(0).pushInt(2).op(3).ret().toBytes());
		ClientConfig.cache.write("lib.etf", lib.compressed());

		EtfAssembler.Code c = new EtfAssembler.Code();
		c.pushInt(6).pushInt(7).op(3).storeGlobal(0); // arithmetic: g0 = 6 * 7
		c.loadGlobal(0).pushInt(40).op(18); // branch: g1 = g0 > 40 ? 1 : 2
		// Forward jumps are written with target 0 and patched once the target is known.
		int toElse = c.jump(35, 0);
		c.pushInt(1).storeGlobal(1);
		int toEnd = c.jump(33, 0);
		c.patch(toElse, c.here());
		c.pushInt(2).storeGlobal(1);
		c.patch(toEnd, c.here());
		// Function 7 is minus, because init and e1..e6 take 0..6. 42 - 8 = 34.
		c.loadGlobal(0).pushInt(8).call(7, 2).storeGlobal(2); // call and return: g2 = minus(g0, 8)
		c.op(58).u16(3).storeLocal(0); // an array of 3 ints in local 0; arr[1] = 5; g3 = arr[1]
		c.pushInt(5).loadLocal(0).pushInt(1).op(60);
		c.loadLocal(0).pushInt(1).op(59).storeGlobal(3);
		c.callNative(20498, 0, true).callNative(20499, 1, true).storeGlobal(4); // native result
		// 0x1000 addresses function 0 of the imported lib, twice: 21 x 2 = 42.
		c.pushInt(21).call(0x1000, 1).storeGlobal(5); // imported lib.twice(21)
		c.retVoid();
		EtfAssembler main = module(0, c.toBytes(), 0);
		main.addFunction("minus", 0, new EtfAssembler.Code().loadLocal(0).loadLocal(1).op(2).ret().toBytes());
		main.addFunction("sum", 0, new EtfAssembler.Code().loadLocal(0).loadLocal(1).op(1).ret().toBytes());
		// sum is function 8, so it is exported as 8.
		main.export("sum", 8);
		// an index out of range fails the call: no result is left over
		main.addFunction("broken", 0, new EtfAssembler.Code().pushInt(99).op(58).u16(3).pushInt(7).op(59).ret().toBytes());
		main.export("broken", 9);
		main.importModule("lib");
		ClientConfig.cache.write("calc.etf", main.compressed());

		int id = Platform.openItem("calc", (byte) 1);
		ScriptInstance calc = Platform.getById(id);
		int[] g = calc.runtime.globals;
		assertEquals(42, g[0]);
		assertEquals(1, g[1]);
		assertEquals(34, g[2]);
		assertEquals(5, g[3]);
		assertEquals(1, g[4]);
		assertEquals(42, g[5]);
		assertEquals(7, calc.callFunction("sum", new Object[] { new Integer(3), new Integer(4) }));
		// A failed call returns 0.
		assertEquals(0, calc.callFunction("broken", null));
		assertEquals(2, Platform.getItems().size()); // lib sits below calc as a module
	}

	/** Code that counts in global 0. */
	static EtfAssembler.Code counting() {
		return new EtfAssembler.Code().loadGlobal(0).pushInt(1).op(1).storeGlobal(0);
	}

	/** Opens a script whose load listens to key and whose entry point 6 runs onEvent; gives its globals. */
	static int[] listener(String name, int key, EtfAssembler.Code onEvent) {
		EtfAssembler etf = new EtfAssembler(0, 0, 8, 64);
		etf.addFunction("init", 2, new EtfAssembler.Code().pushInt(key).callNative(20, 1, false).retVoid().toBytes());
		for (int i = 1; i <= 5; i++) {
			etf.addFunction("e" + i, 0, nothing());
		}
		etf.addFunction("e6", 0, onEvent.retVoid().toBytes());
		ClientConfig.cache.write(name + ".etf", etf.compressed());
		return Platform.getById(Platform.openItem(name, (byte) 1)).runtime.globals;
	}

	@Test
	public void listenersMayLeaveOrCancelWhileAnEventIsDispatched() {
		int[] leaver = listener("leaver", 77, counting().pushInt(77).callNative(21, 1, false));
		int[] stayer = listener("stayer", 77, counting());
		int[] canceller = listener("canceller", 78, counting().pushInt(78).callNative(27, 1, false));
		int[] later = listener("later", 79, counting());
		ScriptEventQueue.processQueue(); // the loads' own events
		int[] keys = { 77, 77, 78, 79, 79 };
		for (int i = 0; i < keys.length; i++) {
			ScriptEventQueue.enqueue(keys[i], 0, false);
		}
		// Cancelling here must not disturb the events queued before or after the cancelled one.
		ScriptEventQueue.cancelKey(79); // not at the head: the first 79 goes
		ScriptEventQueue.processQueue();
		assertEquals(1, leaver[0]);
		assertEquals(2, stayer[0]);
		assertEquals(1, canceller[0]);
		assertEquals(1, later[0]); // the event after the cancelled one is still delivered
		// An empty queue peeks as 123456789.
		assertEquals(123456789, ScriptEventQueue.peekKey());
	}

	@Test
	public void aBadHeadIsRefused() {
		byte[] bad = module(0, nothing(), 0).build();
		// Spoiling the first byte of the head makes parseModule throw instead of loading.
		bad[0] = 0;
		try {
			AppDisplay.vmFactory.create(null).parseModule(bad);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().startsWith("Invalid ETF file"));
		}
	}

	@Test
	public void aModuleMissingFromTheCacheIsLeftPendingAndAskedFor() {
		Platform.openItem("absent", (byte) 1);
		// The missing module has no instance, yet it counts as loaded, so it is not asked for
		// twice.
		assertNull(Platform.findByName("absent"));
		assertTrue(Platform.isLoaded("absent"));
		assertEquals(1, Platform.loadState);
		assertEquals(3, ScriptEventQueue.peekKey());
		// The queued event's low 16 bits index the module's name on the VM heap.
		assertEquals("absent", ScriptVm.heap[ScriptEventQueue.peekValue() & 0xFFFF]);
	}

	@Test
	public void closeRunsEntryPointFive() {
		ClientConfig.cache.write("closing.etf", module(0, nothing(), 55).compressed());
		// Cleared first, so the 55 can only come from entry 5.
		ScriptState.mode = 0;
		Platform.openItem("closing", (byte) 1);
		Platform.close("closing");
		assertEquals(55, ScriptState.mode);
		assertNull(Platform.findByName("closing"));
	}
}

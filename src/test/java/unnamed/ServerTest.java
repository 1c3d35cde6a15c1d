/*
 * Runs the client against a GameServer started in the same JVM on a port the system picks, over a
 * real socket connection. connect writes the files the server offers into a temporary folder,
 * starts the server and connects once for the whole class. setUp then resets platform, event queue
 * and download state before each test. Each test drives the client by running frames through
 * framesUntil until a condition holds, then checks script globals, queued events and the cache.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

/** The client against the game server's stand-in on a free port, through the real connection. */
public class ServerTest {
	/**
	 * Shared by all tests; the message test pushes traffic through its command method.
	 */
	private static GameServer server;
	/**
	 * Kept so the fetch test can compare the cached file with the exact module built here.
	 */
	private static EtfAssembler remote;

	@BeforeClass
	public static void connect() throws Exception {
		Host.start();
		File folder = Files.createTempDirectory("server").toFile();
		folder.deleteOnExit();
		// Entry 0 stores 42 in global 0, which shows the fetched module really ran.
		remote = module(new EtfAssembler(0, 1, 4, 64), new EtfAssembler.Code().pushInt(42).storeGlobal(0).retVoid().toBytes(), null);
		// Written uncompressed; the fetch test checks that the client caches it compressed.
		Files.write(new File(folder, "remote.etf").toPath(), remote.build());
		Files.write(new File(folder, "data.bin").toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		// Port 0 lets the system choose a free port, which server.port then reports.
		server = GameServer.listen(0, folder);
		MessageSender.connect("127.0.0.1", server.port);
		assertTrue(Platform.isConnected());
		assertEquals("session-1", ClientInfo.getSessionKey());
	}

	@Before
	public void setUp() {
		Platform.reset();
		ScriptEventQueue.clearAll();
		DownloadManager.clearAll();
		// -1 is the value the fetch test expects once a load has finished.
		Platform.loadState = -1;
	}

	/** etf with entry point 0 (init) and 2 (server message) given, the others empty. */
	static EtfAssembler module(EtfAssembler etf, byte[] entry0, byte[] entry2) {
		etf.addFunction("init", 1, entry0);
		for (int i = 1; i <= 6; i++) {
			// Every entry point takes argument count 1. Entry 2 gets the given code only when it
			// is non-null; all others just return.
			etf.addFunction("e" + i, 1, i == 2 && entry2 != null ? entry2 : new EtfAssembler.Code().retVoid().toBytes());
		}
		return etf;
	}

	/** Runs frames of the game loop until done says so, for at most five seconds. */
	static void framesUntil(Check done) throws InterruptedException {
		// The condition is checked before each frame, and the loop sleeps 10 ms between frames so
		// network replies can arrive. The deadline is checked only while the condition is unmet,
		// and failing it ends the test with "timed out".
		for (long end = System.currentTimeMillis() + 5000; !done.met(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Host.canvas.update();
		}
	}

	/**
	 * A single method, so tests can pass lambdas to framesUntil.
	 */
	interface Check {
		boolean met();
	}

	@Test
	public void aScriptOnlyTheServerHasIsFetchedLoadedAndRun() throws Exception {
		// Removed from the cache so the client has to fetch the module from the server.
		ClientConfig.cache.delete("remote.etf");
		int id = Platform.openItem("remote", (byte) 1);
		DownloadManager.startDownload("remote.etf");
		framesUntil(() -> Platform.findByName("remote") != null);
		assertEquals(42, Platform.findByName("remote").runtime.globals[0]);
		assertEquals(id, Platform.findByName("remote").groupId.intValue());
		assertEquals(32, ScriptEventQueue.peekKey()); // a script was loaded; then the load's own event
		ScriptEventQueue.cancelKey(32);
		assertEquals(4, ScriptEventQueue.peekKey());
		assertEquals(id, ScriptEventQueue.peekValue());
		assertEquals(-1, Platform.loadState);
		// The cache holds the compressed form; inflating it gives back the built bytes.
		assertArrayEquals(remote.build(), Inflater.inflate(ClientConfig.cache.read("remote.etf"))); // kept compressed
	}

	@Test
	public void aZeroSizeReplyFreesTheSlotForTheHeldDownload() throws Exception {
		EtfAssembler asker = new EtfAssembler(0, 2, 4, 64);
		int absent = asker.stringRef(asker.addString("absent.etf"));
		int held = asker.stringRef(asker.addString("later.pip"));
		EtfAssembler.Code c = new EtfAssembler.Code();
		c.pushInt(absent).callNative(250, 1, false).pushInt(held).callNative(250, 1, false).retVoid();
		ClientConfig.cache.write("asker.etf", module(asker, c.toBytes(), null).compressed());
		Platform.openItem("asker", (byte) 1);
		assertTrue(DownloadManager.activeDownloads.containsKey("absent.etf"));
		assertEquals(1, DownloadManager.pendingDownloads.size()); // a .pip waits while one is active
		// The server has no absent.etf. Its reply ends that download, which lets the held
		// later.pip leave the pending list and start.
		framesUntil(() -> DownloadManager.activeDownloads.containsKey("later.pip"));
		assertEquals(0, DownloadManager.pendingDownloads.size());
		framesUntil(() -> DownloadManager.activeDownloads.isEmpty());
		assertEquals(null, ClientConfig.cache.read("absent.etf"));
	}

	@Test
	public void aFileSentInChunksIsPutTogetherAndNamedToTheScripts() throws Exception {
		EtfAssembler fetcher = new EtfAssembler(0, 3, 4, 64);
		int name = fetcher.stringRef(fetcher.addString("data.bin"));
		// Asks for data.bin through native 251. The server sends it in chunks, which the client
		// joins before writing it to the cache.
		module(fetcher, new EtfAssembler.Code().pushInt(name).pushInt(4).callNative(251, 2, false).retVoid().toBytes(), null);
		ClientConfig.cache.delete("data.bin");
		ClientConfig.cache.write("fetcher.etf", fetcher.compressed());
		Platform.openItem("fetcher", (byte) 1);
		framesUntil(() -> ClientConfig.cache.read("data.bin") != null);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, ClientConfig.cache.read("data.bin"));
		assertEquals(5, ScriptEventQueue.peekKey());
		// The event's value holds a heap index in its low 16 bits, and the heap entry there is the
		// file name.
		assertEquals("data.bin", ScriptVm.heap[ScriptEventQueue.peekValue() & 0xFFFF]);
	}

	@Test
	public void aServerMessageReachesTheTopScriptWhichTakesItFromTheOnesBelow() throws Exception {
		ClientConfig.cache.write("lower.etf", module(new EtfAssembler(0, 4, 4, 64), new EtfAssembler.Code().retVoid().toBytes(),
				new EtfAssembler.Code().pushInt(1).storeGlobal(0).retVoid().toBytes()).compressed());
		EtfAssembler.Code c = new EtfAssembler.Code();
		c.callNative(253, 0, true).storeGlobal(0); // type
		c.callNative(254, 0, true).storeGlobal(1); // int
		c.callNative(256, 0, true).storeGlobal(2); // string
		c.callNative(258, 0, false); // handled: the scripts below do not see it
		c.pushInt(77).callNative(259, 1, true).storeLocal(0); // a reply: type 77, int 5
		c.loadLocal(0).pushInt(5).callNative(260, 2, false);
		c.loadLocal(0).callNative(262, 1, true).storeGlobal(3).retVoid();
		ClientConfig.cache.write("upper.etf", module(new EtfAssembler(0, 5, 4, 64), new EtfAssembler.Code().retVoid().toBytes(), c.toBytes()).compressed());
		Platform.openItem("lower", (byte) 1);
		Platform.openItem("upper", (byte) 1);
		ScriptInstance upper = Platform.findByName("upper");
		// Makes the server send a message of type 200 with int 7 and string "hello", which the
		// upper script reads back.
		server.command("send 200 7 hello");
		framesUntil(() -> upper.runtime.globals[0] != 0);
		int[] g = upper.runtime.globals;
		assertEquals(200, g[0]);
		assertEquals(7, g[1]);
		assertEquals("hello", upper.runtime.getObject(g[2]));
		assertEquals(1, g[3]);
		// Lower's entry 2 would set its global 0 to 1. It stays 0 because upper marked the message
		// handled.
		assertEquals(0, Platform.findByName("lower").runtime.globals[0]);
		assertEquals(null, MessageSender.current);
	}
}

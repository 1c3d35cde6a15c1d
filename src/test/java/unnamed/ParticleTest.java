/*
 * Builds particle sheet files by hand and checks how SpriteSheet parses them, what points each
 * path type computes, and how particle players draw, restart and unload. The static helpers share
 * one output stream and must be called in order: sheet resets the stream and writes the header,
 * each spawner call is followed by as many group calls as its group count, and boom returns the
 * finished bytes. Players are started either by a script native run by the frame loop or straight
 * from ResourceCache. setUp clears the resource cache, the cached "boom.pse" file and the queued
 * requests so that no test sees another's loads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** Particle sheets, their paths, and players run by the frame loop through ResourceCache. */
public class ParticleTest {
	/**
	 * Shared by sheet, spawner and group. Each sheet call replaces both, so a sheet's bytes are
	 * whole only until the next sheet call.
	 */
	static ByteArrayOutputStream bytes;
	static DataOutputStream out;

	static void sheet(String kind, int spawners) throws IOException {
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		out.write(new byte[] { 'P', 'S', 'E', 1 });
		out.writeUTF(kind);
		// A single byte, so a count above 255 would wrap. Exactly this many spawner records must
		// follow.
		out.writeByte(spawners);
	}

	/**
	 * Both values are written as shorts. The parse test reads a spawner written as (2, 9) back as
	 * originX 2 and originY 9.
	 */
	static void spawner(int start, int stop, int groups) throws IOException {
		out.writeShort(start);
		out.writeShort(stop);
		// The caller must write this many group records next, or the reader will take the next
		// spawner's bytes as a group.
		out.writeByte(groups);
	}

	/** One particle a burst, no jitter, image (action) 0. */
	static void group(int startFrame, int x, int y, int steps, String path, int[] params) throws IOException {
		// Only positions 0, 6, 8 and 10 take arguments (startFrame, x, y, steps). The other eight
		// are fixed, which gives the one-particle, no-jitter, image-0 group the javadoc describes.
		int[] fields = { startFrame, 1, 0, 1, 0, 0, x, 0, y, 0, steps, 0 };
		for (int i = 0; i < fields.length; i++) {
			out.writeShort(fields[i]);
		}
		out.writeUTF(path);
		// A byte count and then 4-byte ints. The reader consumes them even for a path name it does
		// not know, so the records after it stay aligned.
		out.writeByte(params.length);
		for (int i = 0; i < params.length; i++) {
			out.writeInt(params[i]);
		}
	}

	/** Sheet boom.pse (image Layout boom.lay): a particle at (0, 0) from frame 0, one at (20, 0) from frame 3, two frames each. */
	static byte[] boom() throws IOException {
		sheet("boom.lay", 1);
		spawner(-1, -1, 2);
		group(0, 0, 0, 2, "StayPath", new int[0]);
		group(3, 20, 0, 2, "StayPath", new int[0]);
		return bytes.toByteArray();
	}

	/**
	 * Parameters are set in index order. Seeding LcgRandom with 1 makes every run give the same
	 * points from the start (10, 10).
	 */
	static int[][] path(Configurable path, int[] params, int n) {
		for (int i = 0; i < params.length; i++) {
			path.setParam(i, params[i]);
		}
		return path.computePath(10, 10, n, new LcgRandom(1));
	}

	@Before
	public void setUp() {
		Host.start();
		new ResourceCache().clearAll();
		// Removes the sheet file so the script test finds it missing and must ask for it.
		ClientConfig.cache.delete("boom.pse");
		// Clears requests left from earlier work, so assertions on queued names see only this
		// test's requests.
		ClientConfig.cache.queued.removeAllElements();
	}

	@Test
	public void aSheetParsesIntoItsSpawnersAndGroups() throws IOException {
		sheet("fx.lay", 2);
		spawner(-1, -1, 3);
		group(4, 7, -8, 12, "fx.LinePath", new int[] { 300, 0, -10, 4500, 0 });
		group(0, 0, 0, 1, "fx.UnknownPath", new int[] { 1, 2 }); // its parameters are still read
		group(1, 0, 0, 3, "StayPath", new int[0]);
		spawner(2, 9, 1);
		group(0, 0, 0, 5, "Helix2Path", new int[] { 3 });
		// The second group's unknown path gives a null trajectory. Its two ints are still skipped;
		// otherwise the third group would be misread.
		SpriteSheet s = new SpriteSheet("fx.pse", bytes.toByteArray());
		assertEquals(2, s.entries.size());
		ParticleSpawner first = (ParticleSpawner) s.entries.elementAt(0);
		ParticleSpawner second = (ParticleSpawner) s.entries.elementAt(1);
		assertEquals(3, first.bursts.size());
		ParticleGroup line = (ParticleGroup) first.bursts.elementAt(0);
		assertEquals(4, line.startFrame);
		assertEquals(7, line.x);
		assertEquals(-8, line.y);
		assertEquals(12, line.steps);
		assertTrue(line.trajectory instanceof Trajectory);
		int[][] p = line.trajectory.computePath(0, 0, 2, new LcgRandom(1));
		assertEquals(2, p[1][0]); // speed 3 at 45 degrees
		assertEquals(-2, p[1][1]);
		assertNull(((ParticleGroup) first.bursts.elementAt(1)).trajectory);
		assertTrue(((ParticleGroup) first.bursts.elementAt(2)).trajectory instanceof StayTrajectory);
		// The second spawner's start and stop shorts come back as its origin.
		assertEquals(2, second.originX);
		assertEquals(9, second.originY);
		assertTrue(((ParticleGroup) second.bursts.elementAt(0)).trajectory instanceof Helix2Trajectory);
		// the image Layout arrives through Resources on the frame after its file
		assertNull(s.layout);
		ClientConfig.cache.write("fx.lay", SpriteTest.layout(false));
		ClientConfig.cache.queued.removeAllElements();
		// One frame of the loop hands the Layout, now in the cache, to the sheet.
		Host.canvas.update();
		assertEquals("fx.lay", s.layout.resource);
	}

	@Test
	public void eachPathKindGivesItsShape() {
		int[][] line = path(new Trajectory(), new int[] { 200, 0, 0, 9000, 0 }, 3);
		assertEquals("10,10 10,8 10,6", text(line)); // 2 a frame, straight up
		line = path(new Trajectory(), new int[] { 200, 0, -100, 0, 0 }, 4);
		assertEquals("10,10 12,10 13,10 13,10", text(line)); // slowed by the decay
		// Traced from the expected points: the parabola rises 3, 2, 1 and 0 pixels, then falls 1,
		// 2 and 3, so its eighth point is back at y 10.
		int[][] arc = path(new ParabolaTrajectory(), new int[] { 300, 0, 100, 9000, 0 }, 8);
		assertEquals("10,10 10,7 10,5 10,4 10,4 10,5 10,7 10,10", text(arc));
		assertEquals("10,10 10,10 10,10", text(path(new StayTrajectory(), new int[0], 3)));
		// The fire path rises 0, 1, 2, then 3 pixels, one more each frame.
		assertEquals("10,10 10,9 10,7 10,4", text(path(new FireTrajectory(), new int[] { 100, 0, 0, 100 }, 4)));
		int[][] wave = path(new SpiralEmitter(), new int[] { 10, 0, 1, 0, 0, 25, 0, 0 }, 5);
		assertEquals("10,10 11,0 12,10 13,20 14,10", text(wave)); // a quarter wave a pixel
		// The helix points go round a circle of radius 10 about the start, a quarter turn a point
		// from its right edge, so the fifth point repeats the first.
		int[][] circle = path(new HelixTrajectory(), new int[] { 10, 0, 0, 9000, 0, 0 }, 5);
		assertEquals("20,10 10,0 0,10 10,20 20,10", text(circle));
	}

	/**
	 * Joins the points as "x,y" pairs with single spaces, so a whole path compares as one string.
	 * An empty array gives "".
	 */
	static String text(int[][] points) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < points.length; i++) {
			b.append(i > 0 ? " " : "").append(points[i][0]).append(',').append(points[i][1]);
		}
		return b.toString();
	}

	@Test
	public void aScriptEffectLetsParticlesInByStartFrameEndsAndIsReleased() throws IOException {
		EtfAssembler.Code c = new EtfAssembler.Code();
		c.pushInt(new EtfAssembler(0, 0, 8, 64).stringRef(0)).pushInt(0).pushInt(40).pushInt(60)
				.callNative(450, 4, true).storeGlobal(0).retVoid();
		EtfAssembler etf = ScriptCoreTest.module(0, c.toBytes(), 0);
		etf.addString("boom.pse");
		ClientConfig.cache.write("booms.etf", etf.compressed());
		int[] g = Platform.getById(Platform.openItem("booms", (byte) 1)).runtime.globals;
		assertTrue(g[0] != 0);
		assertTrue(ClientConfig.cache.queued.contains("boom.pse")); // the sheet is asked for
		ClientConfig.cache.queued.removeAllElements();
		Host.canvas.update();
		// After one frame the sheet is still absent, so its load stays pending.
		assertEquals(1, ResourceCache.pendingLoads.size());
		ClientConfig.cache.write("boom.pse", boom());
		ClientConfig.cache.write("boom.lay", SpriteTest.layout(false));
		// each particle's 4x4 image is drawn at the effect's place + its own + the Layout's offset (1, 2)
		String seen = "";
		// Traced: the particle at (0, 0) is seen at 40+0+1, 60+0+2 on frames 0 and 1. The one at
		// (20, 0) starts at frame 3 and is seen at 61, 62 on frames 3 and 4. Frame 2 is empty
		// between them, and frame 5 is empty because the effect has ended.
		for (int frame = 0; frame < 6; frame++) {
			Host.canvas.update();
			Host.canvas.paint(Host.black());
			seen += (SpriteTest.lit(41, 62) ? "a" : "-") + (SpriteTest.lit(61, 62) ? "b" : "-") + " ";
		}
		assertEquals("a- a- -- -b -b -- ", seen);
		// Once the last particle ends, the load is released and the sheet leaves loadedResources.
		assertEquals(0, ResourceCache.activeLoads.size());
		assertNull(ResourceCache.loadedResources.get("boom.pse"));
	}

	@Test
	public void aRestartedPlayerLetsItsParticlesInAgain() throws IOException {
		ClientConfig.cache.write("boom.pse", boom());
		ClientConfig.cache.write("boom.lay", SpriteTest.layout(false));
		ParticlePlayer player = new ResourceCache().newPlayer("boom.pse", 0);
		for (int i = 0; i < 4; i++) {
			player.advance(); // the second particle is in at frame 3
		}
		// Restarting goes back to frame 0. After one advance only the first particle is in again,
		// though the second had already started before the restart.
		player.startAt(0, 0, 0, null, null, 0);
		player.advance();
		player.paintAt(Host.black(), 40, 60);
		assertTrue(SpriteTest.lit(41, 62));
		assertFalse(SpriteTest.lit(61, 62));
	}

	@Test
	public void onlyReleasingTheLastPlayerUnloadsTheSheet() throws IOException {
		ClientConfig.cache.write("boom.pse", boom());
		ClientConfig.cache.write("boom.lay", SpriteTest.layout(false));
		ResourceCache cache = new ResourceCache();
		// The returned id is the handle that releaseLoad takes.
		int first = cache.queueLoad("boom.pse", 0, 0, 0);
		cache.update(); // read from the cache now
		SpriteSheet sheet = (SpriteSheet) ResourceCache.loadedResources.get("boom.pse");
		int second = cache.queueLoad("boom.pse", 0, 0, 0); // the sheet is loaded: playing at once
		assertEquals(2, ResourceCache.activeLoads.size());
		assertEquals(2, sheet.activeCount);
		cache.releaseLoad(first);
		// An id that was never handed out changes nothing; the sheet stays loaded.
		cache.releaseLoad(-5);
		assertSame(sheet, ResourceCache.loadedResources.get("boom.pse"));
		// While one player lives, the sheet keeps the very Layout that Resources holds.
		assertSame(sheet.layout, Resources.load("boom.lay"));
		cache.releaseLoad(second);
		assertNull(ResourceCache.loadedResources.get("boom.pse"));
		assertEquals(0, sheet.activeCount);
		// The last release also gives up the Layout, so a fresh load makes a new object.
		assertNotSame(sheet.layout, Resources.load("boom.lay"));
	}
}

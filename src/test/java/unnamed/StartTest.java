package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import server.GameServer;

/** The MIDlet under MicroEmulator's headless device, against the game server's stand-in. */
public class StartTest {

	@Test
	public void theMidletFetchesTheStartScriptAndItsHudIsDrawn() throws Exception {
		GameServer server = GameServer.listen(0, null);
		// Set before the MIDlet starts so it connects to the free port this server chose.
		System.setProperty("Server-Port", Integer.toString(server.port));
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "shaft._MIDlet" });
		assertTrue(Platform.isConnected());
		ScriptInstance main = null;
		// Waits up to ten seconds for the script to exist and for its global 0 to become non-zero.
		for (long end = System.currentTimeMillis() + 10000; main == null || main.runtime.globals[0] == 0; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			main = Platform.findByName("main");
		}
		// downloaded (and kept compressed), loaded, its paint entry point run by the frame loop
		assertArrayEquals(GameServer.startScript().build(), Inflater.inflate(ClientConfig.cache.read("main.etf")));
		assertTrue(shaft._MIDlet.display.getCurrent() instanceof GameCanvas);
		assertEquals(shaft._MIDlet.display.getCurrent(), ClientConfig.gameCanvas);

		// A new mutable image is all white, and that white is what is seen outside the HUD.
		Image image = Image.createImage(176, 176);
		((GameCanvas) shaft._MIDlet.display.getCurrent()).paint(image.getGraphics());
		int[] rgb = new int[176 * 176];
		image.getRGB(rgb, 0, 176, 0, 0, 176, 176);
		assertEquals(0x2040C0, rgb[10 * 176 + 10] & 0xFFFFFF); // the HUD's rectangle, (8, 8) to (168, 48)
		assertEquals(0x2040C0, rgb[47 * 176 + 167] & 0xFFFFFF);
		// (167, 47) is the last pixel inside, so the rectangle stops short of x 168 and y 48.
		assertEquals(0xFFFFFF, rgb[48 * 176 + 168] & 0xFFFFFF); // outside it: the blank image
		int text = 0;
		// This band lies inside the 0x2040C0 rectangle, so any white pixel there is text.
		for (int y = 22; y < 34; y++) {
			for (int x = 16; x < 168; x++) {
				if ((rgb[y * 176 + x] & 0xFFFFFF) == 0xFFFFFF) {
					text++;
				}
			}
		}
		assertTrue("white text pixels: " + text, text > 50); // its line of text, at (16, 22)
	}
}

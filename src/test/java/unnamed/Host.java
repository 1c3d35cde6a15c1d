package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Test helper: starts MicroEmulator's headless device in this JVM (system class loader, memory
 * RMS) with an empty MIDlet, then sets up the engine's statics the way the MIDlet does, with a
 * GameCanvas as the current screen whose frames the tests run by hand. Each call starts the
 * tests over with no scripts, no events and loading idle.
 */
public class Host extends MIDlet {
	private static Host midlet;
	public static GameCanvas canvas;

	public Host() {
		// The headless device builds this MIDlet by class name, so the constructor records the
		// instance; start() reads it right after Headless.main returns.
		midlet = this;
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static synchronized void start() {
		// The device starts once per JVM. Later calls only reset the engine's state, and the
		// canvas and statics stay shared between tests.
		if (midlet == null) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "unnamed.Host" });
			Display display = Display.getDisplay(midlet);
			shaft._MIDlet.display = display;
			ClientConfig.cache = new FileCache();
			AppDisplay.instance = AppDisplay.vmFactory = AppDisplay.display = new AppDisplay(display);
			AppDisplay.scriptHost = ClientConfig.scriptHost = new ScriptHost();
			canvas = new GameCanvas();
			ClientConfig.gameCanvas = canvas;
			display.setCurrent(canvas);
			// The device paints the new canvas once on its own thread: wait until it has.
			final boolean[] done = new boolean[1];
			try {
				// Polls for the renderer's graphics for at most 300 x 10 ms, about 3 s. The
				// callSerially below runs only after pending paints are serviced, so once done is
				// set the first paint has finished.
				for (int i = 0; i < 300 && Renderer.getInstance().graphics == null; i++) {
					Thread.sleep(10);
				}
				display.callSerially(new Runnable() {
					public void run() {
						synchronized (done) {
							done[0] = true;
							done.notify();
						}
					}
				});
				synchronized (done) {
					while (!done[0]) {
						done.wait();
					}
				}
			} catch (InterruptedException e) {
			}
		}
		Platform.reset();
		ScriptEventQueue.clearAll();
		Platform.loadState = -1;
	}

	/** The image black() gave last. */
	public static Image screen;

	/** A new black 176x176 image to paint a frame onto. */
	public static Graphics black() {
		screen = Image.createImage(176, 176);
		Graphics g = screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 176);
		return g;
	}

	/** The colour of pixel (x, y) of screen. */
	public static int rgb(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so tests can compare plain 0xRRGGBB values.
		return rgb[0] & 0xFFFFFF;
	}
}

package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Test helper: starts MicroEmulator's headless device in this JVM (system class loader, memory
 * RMS) with an empty MIDlet, then sets up the engine's statics the way the MIDlet does, with a
 * GameCanvas as the current screen whose frames the tests run by hand.
 */
public class Host extends MIDlet {
	private static Host midlet;
	public static GameCanvas canvas;

	public Host() {
		midlet = this;
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static synchronized void start() {
		if (midlet == null) {
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "unnamed.Host" });
			Display display = Display.getDisplay(midlet);
			shaft._MIDlet.display = display;
			ClientConfig.cache = new FileCache();
			AppDisplay.instance = AppDisplay.vmFactory = AppDisplay.display = new AppDisplay(display);
			AppDisplay.scriptHost = ClientConfig.scriptHost = new ScriptHost();
			canvas = new GameCanvas();
			ClientConfig.mainForm = canvas;
			display.setCurrent(canvas);
			try {
				Thread.sleep(500); // the device paints the new canvas once on its own thread
			} catch (InterruptedException e) {
			}
			canvas.serviceRepaints();
		}
	}
}

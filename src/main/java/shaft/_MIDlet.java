package shaft;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppDisplay;
import unnamed.ClientConfig;
import unnamed.DownloadManager;
import unnamed.FileCache;
import unnamed.GameCanvas;
import unnamed.MessageSender;
import unnamed.Platform;
import unnamed.ScriptHost;

/**
 * Starts the client: sets up the engine, shows the game canvas, connects to the game server and
 * opens the start script, asking the server for it when the cache lacks it.
 * Settings, each a MIDlet property or else a system property of the same name:
 * Server-Host (default 127.0.0.1), Server-Port (7070), Start-Script (main).
 */
public class _MIDlet extends MIDlet {
	public static Display display;
	public static int volume;
	public static boolean inputBlocked;
	private static GameCanvas canvas;

	protected void startApp() {
		// startApp runs again after a pause. Only the first call sets up the engine and connects;
		// later calls just show the canvas again.
		if (display != null) {
			display.setCurrent(canvas);
			return;
		}
		// A new cache is set before the start script lookup below reads from it.
		ClientConfig.cache = new FileCache();
		display = Display.getDisplay(this);
		// One AppDisplay object serves as instance, VM factory and display.
		AppDisplay.instance = AppDisplay.vmFactory = AppDisplay.display = new AppDisplay(display);
		AppDisplay.scriptHost = ClientConfig.scriptHost = new ScriptHost();
		canvas = new GameCanvas();
		ClientConfig.gameCanvas = canvas;
		display.setCurrent(canvas);
		// Server-Port must be a decimal integer; anything else makes Integer.parseInt throw
		// NumberFormatException out of startApp.
		MessageSender.connect(setting("Server-Host", "127.0.0.1"), Integer.parseInt(setting("Server-Port", "7070")));
		String start = setting("Start-Script", "main");
		// A script the cache lacks is left pending by openItem and asked for here; its download
		// reply reaches Platform.queueData through the ScriptHost.
		boolean cached = ClientConfig.cache.read(start + ".etf") != null;
		Platform.openItem(start, (byte) 1);
		if (!cached) {
			DownloadManager.startDownload(start + ".etf");
		}
		// The canvas thread starts last, after the start script is opened or requested.
		new Thread(canvas).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/** Shows text over the game until dismissed, then the game again. */
	public static void show(String text) {
		Alert alert = new Alert(null, text, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert, canvas);
	}

	private String setting(String name, String def) {
		String value;
		// A MIDlet property wins over a system property of the same name; when both are absent,
		// def is returned.
		if ((value = getAppProperty(name)) == null && (value = System.getProperty(name)) == null) {
			return def;
		}
		return value;
	}
}

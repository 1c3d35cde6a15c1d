package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/** Client-wide settings and shared objects. */
public final class ClientConfig {
	/** The file cache (script modules, particle files) kept in RMS. */
	public static FileCache cache = new FileCache();
	/**
	 * Set at start to the same host as AppDisplay.scriptHost.
	 */
	public static ScriptHost scriptHost;
	/** The screen a text editor returns to. */
	public static Displayable gameCanvas;
	/** Prints download tracing. */
	public static boolean debug;
	/** No key events go to the server. */
	public static boolean offline;
	/** Set while the active script must not clear the input state after handleInput. */
	public static boolean keepInput;
	/** Pointer events the HUD objects saw and no object took yet (0x40: any). */
	public static int flags;
	/** Key codes (* # * # 0) that toggle cheatFlag at the second last and Settings.debugMode at the end. */
	public static int[] cheatSequence = { Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_STAR, Canvas.KEY_POUND, Canvas.KEY_NUM0 };
	public static int cheatIndex;
	public static boolean cheatFlag;
}

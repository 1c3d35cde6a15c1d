package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The application's display and the factory of script VMs. The MIDlet sets the statics at start;
 * instance and display are the one object that wraps the lcdui Display.
 */
public final class AppDisplay {
	public static AppDisplay instance, vmFactory, display;
	public static ScriptHost scriptHost;
	private Display screen;
	/**
	 * One session lasts for the lifetime of this object.
	 */
	private ClientInfo session = new ClientInfo();

	public AppDisplay(Display screen) {
		this.screen = screen;
	}

	/** A new script VM for owner (a ScriptInstance, or null for a module only parsed). */
	public final DebugLog create(Object owner) {
		return new ScriptCallDispatcher(owner);
	}

	/** The game canvas, also while a message or the text editor is shown over it. */
	public final BaseCanvas getCurrent() {
		// ClientConfig.gameCanvas must be a BaseCanvas by the time this is called.
		return (BaseCanvas) ClientConfig.gameCanvas;
	}

	public final void setCurrent(Displayable next) {
		screen.setCurrent(next);
	}

	public final boolean flashBacklight(int duration) {
		return screen.flashBacklight(duration);
	}

	/** The session, whose fileStore keeps the files the server pushes. */
	public final ClientInfo getSession() {
		return session;
	}
}

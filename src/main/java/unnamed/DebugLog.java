package unnamed;

import java.util.Hashtable;

/**
 * The script VM with the base natives. Native calls go to dispatch; ScriptCallDispatcher handles
 * the codes from 20480 up and hands the lower ones back here.
 */
public class DebugLog extends ScriptVm {
	/** Debug values recorded by put, by name. */
	private static Hashtable values = new Hashtable();

	/** The owner when it is a ScriptInstance, else null. */
	public ScriptInstance screen;

	public DebugLog(Object owner) {
		super(owner);
		if (owner instanceof ScriptInstance) {
			screen = (ScriptInstance) owner;
		}
	}

	public final int callNative(short func, int[] arr) {
		return dispatch(func, arr);
	}

	/**
	 * Base natives (codes below 20480). Object arguments and results are script references
	 * (getObject, toId); a native with nothing to return gives 0.
	 * <pre>
	 * scripts and events:
	 * widgets:
	 * input, focus and text:
	 * server:
	 * HUD objects:
	 * game objects:
	 * sprites and draw queue:
	 * particles:
	 * </pre>
	 */
	public int dispatch(short func, int[] arr) {
		switch (func) {
		// scripts and events (1-99)
		// widgets (100-199)
		// input, focus and text (200-249)
		// server (250-299)
		// HUD objects (300-349)
		// game objects (350-399)
		// sprites and draw queue (400-449)
		// particles (450-499)
		}
		return 0;
	}

	/** The object a script reference stands for. */
	public final Object getObject(int ref) {
		return dereference(ref);
	}

	/** Hands an object to the script as a reference. */
	public final int toId(Object o) {
		return ScriptVm.allocateIn(this, o);
	}

	/** Records a debug value. */
	public static final void put(String key, Integer value) {
		values.put(key, value);
	}
}

package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The full-screen canvas the game shows. Keys go to KeyState and, as KeyState's key index, to the
 * main input layer (9 pressed, 10 released); the pointer goes to KeyState (x in the low 15 bits,
 * y above: pointerX pressed, dragX released, lastX dragged, as ScreenObject reads them: a press
 * calls back 0x10000, a release 0 over the object and 0x20000, a drag is only taken) and to the
 * main input layer (144 pressed, 160 released, 176 dragged).
 */
public abstract class BaseCanvas extends Canvas {
	/** The target the player is at, and the one being entered (native 20629 hands it to Client.load). */
	public Target target, pendingTarget;

	public BaseCanvas() {
		// The canvas takes the whole display.
		setFullScreenMode(true);
	}

	/** Enters target id at (x, y): it becomes the pending target and the view moves to (x, y). */
	public final void enter(int id, int kind, int x, int y) {
		// The new target has no data until Client.load gives it.
		pendingTarget = new Target(id, null);
		Navigator.current.moveTo(x, y);
	}

	/** Posts an engine event to the scripts listening on ScriptEventQueue key code. */
	public final void notifyEvent(int code, Integer value) {
		// value must not be null; it is unboxed.
		ScriptEventQueue.enqueue(code, value.intValue(), false);
	}

	protected final void keyPressed(int keyCode) {
		KeyState.pressKey(keyCode);
		// The index is looked up from the absolute key code, so a negative code and its positive
		// match give the same index.
		Renderer.getInstance().mainLayer.addEvent(9, KeyState.keyToIndex(Math.abs(keyCode)), -1);
	}

	protected final void keyReleased(int keyCode) {
		KeyState.releaseKey(keyCode);
		Renderer.getInstance().mainLayer.addEvent(10, KeyState.keyToIndex(Math.abs(keyCode)), -1);
	}

	protected final void pointerPressed(int x, int y) {
		// KeyState is updated first, then the layer event is queued.
		KeyState.setPointerX(x, y);
		Renderer.getInstance().mainLayer.addEvent(144, x, y);
	}

	protected final void pointerReleased(int x, int y) {
		KeyState.setDragX(x, y);
		Renderer.getInstance().mainLayer.addEvent(160, x, y);
	}

	protected final void pointerDragged(int x, int y) {
		KeyState.setLastX(x, y);
		Renderer.getInstance().mainLayer.addEvent(176, x, y);
	}
}

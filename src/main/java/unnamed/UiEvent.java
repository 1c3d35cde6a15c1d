package unnamed;

/**
 * An event queued on a ScriptInstance for the widget it targets; code picks the handler
 * (ScriptInstance.dispatchEvents).
 */
public class UiEvent {
	/**
	 * Picks the handler in ScriptInstance.dispatchEvents; target is the widget that handles it.
	 */
	public int code;
	public Widget target;

	public UiEvent(int code, Widget target) {
		this.code = code;
		this.target = target;
	}
}

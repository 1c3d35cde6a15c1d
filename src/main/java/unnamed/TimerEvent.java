package unnamed;

/**
 * A timer event (code 589824) for the widget's handler 41, which gets the target, the code and
 * the other object.
 */
public final class TimerEvent extends UiEvent {
	public Object other;

	public TimerEvent(Widget target, Object other) {
		// Code 589824 selects the widget's handler 41 in ScriptInstance.dispatchEvents.
		super(589824, target);
		this.other = other;
	}
}

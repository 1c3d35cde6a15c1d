/*
 * Marks a UI event as an action, passing code and target unchanged.
 */
package unnamed;

public final class ActionEvent extends UiEvent {
	public ActionEvent(final int code, final Widget target) {
		super(code, target);
	}
}

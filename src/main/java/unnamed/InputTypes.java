/*
 * Classifies raw input by class: KeyInput is a key, TouchInput a pointer.
 */
package unnamed;

public final class InputTypes {
	public static final boolean isKeyEvent(RawInput in) {
		return in instanceof KeyInput;
	}

	public static final boolean isPointerEvent(RawInput in) {
		return in instanceof TouchInput;
	}
}

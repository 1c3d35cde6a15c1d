package unnamed;

/**
 * A key event (code 9 pressed, 11 released) for the focused widget's handler 38; keyIndex and
 * value carry the KeyInput's key index and second value.
 */
public final class ScheduledEvent extends UiEvent {

    public int keyIndex;
    public int value;

    public ScheduledEvent(final int code, final Widget target,
            final int keyIndex, final int value) {
        super(code, target);
        this.keyIndex = keyIndex;
        this.value = value;
    }
}

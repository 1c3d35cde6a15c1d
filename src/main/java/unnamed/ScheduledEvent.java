package unnamed;

/**
 * A key event (code 9 pressed, 11 released) for the focused widget's handler 38; targetX and
 * targetY carry the KeyInput's key index and second value.
 */
public final class ScheduledEvent extends UiEvent {

    public int targetX;
    public int targetY;

    public ScheduledEvent(final int code, final Widget target,
            final int targetX, final int targetY) {
        super(code, target);
        this.targetX = targetX;
        this.targetY = targetY;
    }
}

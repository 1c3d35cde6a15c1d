package unnamed;

/**
 * A UI event that carries a target point.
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

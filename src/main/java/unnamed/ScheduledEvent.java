package unnamed;

/**
 * A UI event that carries a target point.
 */
public final class ScheduledEvent extends UiEvent {

    public int targetX;
    public int targetY;

    public ScheduledEvent(final int n, final Widget widget,
            final int n2, final int n3) {
        super(n, widget);
        this.targetX = n2;
        this.targetY = n3;
    }
}

/*
 * Draws a four-segment sprite that chases a target panel's position, shifted by 20 on each axis
 * when `clockwise`. Each `advance` moves the head part of the remaining way and lays three
 * trailing points behind it, along the step's direction. Construction marks the target as
 * followed, sums the segment offsets from the animation's frame bounds and activates the sprite.
 * Within 5 units of the aim point, it calls the target controller's function when one is set,
 * clears `followed` and removes itself from `ObjectRegistry`.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FollowerSprite extends Panel {

    private Panel target;
    private boolean clockwise;
    private int segmentCount;
    private Layout animation;
    private int frameIndex;
    private int frameBase;
    private int[] segmentPoints;
    private int[] segmentLengths;
    private int totalLength;
    private int onFinishAction;
    private int[] onFinishArgs;

    public FollowerSprite(final Panel target, final int x, final int y,
            final boolean clockwise, final int segmentCount,
            final Layout animation, final int onFinishAction,
            final int[] onFinishArgs, final int frameBase) {
        super(110, 0);
        this.segmentPoints = new int[8];
        this.segmentLengths = new int[3];
        this.totalLength = 0;
        this.target = target;
        this.target.followed = true;
        this.x = x;
        this.y = y;
        this.clockwise = clockwise;
        this.segmentCount = segmentCount;
        this.animation = animation;
        this.onFinishAction = onFinishAction;
        this.onFinishArgs = onFinishArgs;
        this.frameBase = frameBase;
        // `segmentLengths` is cumulative: each step adds a third of entry 2 of two neighbouring
        // frames' bounds. With entries 30, 30, 60 and 90 it becomes 20, 50 and 100, and
        // `totalLength` ends at 100. Adding into the fresh zero array equals assigning.
        for (int i = 1; i < this.segmentLengths.length + 1; ++i) {
            this.totalLength += animation.frameBounds(i - 1)[2] / 3
                    + animation.frameBounds(i)[2] / 3;
            this.segmentLengths[i - 1] += this.totalLength;
        }
        // All four points start at the spawn position, so the first paint stacks every segment on
        // one spot.
        for (int j = 0; j < this.segmentPoints.length; j += 2) {
            this.segmentPoints[j] = x;
            this.segmentPoints[j + 1] = y;
        }
        this.dirty = false;
        this.setActive(true);
    }

    @Override
    public final void advance() {
        int x = this.target.x;
        int y = this.target.y;
        if (this.clockwise) {
            x += 20;
            y += 20;
        }
        int remaining;
        if ((remaining = BytecodeReader.distance(this.x, this.y, x, y)) < 5) {
            if (this.onFinishAction != 0) {
                this.target.controller.callFunction(this.onFinishAction,
                        this.onFinishArgs);
            }
            this.target.followed = false;
            ObjectRegistry.removeObject(this);
            return;
        }
        // Keeps the step divisor at least 1. For example, with a distance of 100 and 4 segments,
        // each step moves 4 units toward the aim point, rounded on each axis so that a step of
        // under one unit on both axes still moves.
        if (remaining < this.segmentCount) {
            remaining = this.segmentCount;
        }
        final int divisor;
        divisor = remaining / this.segmentCount;
        // Adding half the divisor with the gap's sign rounds to the nearest integer rather than
        // toward zero. A gap of 10 with divisor 4 gives (10+2)/4 = 3, and a gap of -10 gives
        // (-10-2)/4 = -3.
        final int stepX = (x - this.x + (x < this.x ? -divisor : divisor) / 2) / divisor;
        final int stepY = (y - this.y + (y < this.y ? -divisor : divisor) / 2) / divisor;
        this.x += stepX;
        this.y += stepY;
        // This is the length of the step just taken, from the old head to the new one. It scales
        // `stepX` and `stepY` into a direction for placing the trailing points.
        final int distance = BytecodeReader.distance(this.x, this.y,
                this.segmentPoints[0], this.segmentPoints[1]);
        this.segmentPoints[0] = this.x;
        this.segmentPoints[1] = this.y;
        // Trailing point k sits `segmentLengths[k-1]` back along the step direction. With step
        // (3,4), whose length is 5, and a first length of 20, point 1 lands at the head minus
        // (12,16).
        for (int i = 2; i < this.segmentPoints.length; i += 2) {
            this.segmentPoints[i] = this.x - this.segmentLengths[(i - 2) / 2]
                    * stepX / distance;
            this.segmentPoints[i + 1] = this.y
                    - this.segmentLengths[(i - 2) / 2] * stepY / distance;
        }
        // One `frameIndex` is shared by all four segments. It wraps at the frame length of
        // `frameBase`, the head's animation.
        ++this.frameIndex;
        if (this.frameIndex >= this.animation.frameLength(this.frameBase)) {
            this.frameIndex = 0;
        }
    }

    @Override
    public final int[] writeBounds(final int[] array) {
        array[0] = this.x;
        array[1] = this.y;
        array[2] = this.totalLength + 10;
        array[3] = this.totalLength + 10;
        return array;
    }
    
    @Override
	public final void paint(Graphics g, int x, int y) {
        // Drawn from the last segment to the head, so the head is painted on top. The given x and
        // y are subtracted to move into that origin's space.
        for (int i = 3; i >= 0; --i) {
            this.animation.paint(g, this.frameBase + i, this.frameIndex,
                    this.segmentPoints[i * 2] - x,
                    this.segmentPoints[i * 2 + 1] - y);
        }
    }
}

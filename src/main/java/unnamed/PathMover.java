/*
 * Moves an owner panel in a straight line from its current position to a target. Speed is in units
 * per 1000 `Ticks.now()` ticks. `moveTowards` sets the start, target and speed, then hands
 * `owner.moveTo` the distance from `computeDistance`. `step` places the owner by interpolation
 * until it reaches the target's 5-unit cell or passes the deadline, then calls `finish`. In
 * intercept mode, when `ClientInfo.detourLength` is positive, the first leg aims at a meeting
 * point ahead of a moving heading, and `finish` chains a second leg to a point `detourLength`
 * beyond it. `owner` must be set before any call.
 */
package unnamed;

public final class PathMover {

    public Panel owner;
    public int startX;
    public int startY;
    public int targetX;
    public int targetY;
    public int startTime;
    public int deadline;
    public int speed;
    public int totalDistance;
    public boolean detouring;
    public int detourX;
    public int detourY;
    public int detourSpeed;
    public boolean retainTarget;
    public boolean moving;

    public PathMover() {
        this.detouring = false;
        this.retainTarget = false;
    }

    /**
     * A plain move: no intercept, and a `packedTarget` of -1, so x and y are used.
     */
    public final void moveTo(final int x, final int y, final int speed) {
        this.moveTowards(x, y, false, 0, 0, speed, false, -1);
    }

    /**
     * The heading is scaled by cos and sin over 10000. Detour mode projects the target forward
     * by the time since headingTime, then aims at where it will be. A positive packedTarget packs the
     * target as x in the high 16 bits and y in the low 16 bits.
     */
    public final void moveTowards(final int x, final int y, final boolean intercept,
            final int heading, final int headingTime, final int speed, final boolean retainTarget,
            final int packedTarget) {
        // For a removed owner nothing changes, including `retainTarget`.
        if (this.owner.removed) {
            return;
        }
        this.retainTarget = retainTarget;
        if (intercept && packedTarget < 0 && ClientInfo.detourLength > 0) {
            // The projected point is where something moving along `heading` is by now. For
            // example, 500 ticks at speed 80 gives travel 40 along the heading.
            final int elapsed = Ticks.now() - headingTime;
            int tx = x;
            int ty = y;
            final int detour = ClientInfo.detourLength;
            if (elapsed > 0) {
                final int travel = elapsed * speed / 1000;
                tx = x
                        + (int) ((long) travel * BytecodeReader.cos(heading) / 10000L);
                ty = y
                        + (int) ((long) travel * BytecodeReader.sin(heading) / 10000L);
            }
            int distance;
            // The owner already stands at the projected point. It skips the meeting leg and heads
            // straight for the point `detourLength` ahead, at the given speed.
            if ((distance = BytecodeReader.distance(this.owner.x, this.owner.y, tx,
                    ty)) == 0) {
                this.startX = this.owner.x;
                this.startY = this.owner.y;
                this.targetX = tx
                        + (int) ((long) detour * BytecodeReader.cos(heading) / 10000L);
                this.targetY = ty
                        + (int) ((long) detour * BytecodeReader.sin(heading) / 10000L);
                this.speed = speed;
                this.detouring = false;
            } else {
                // Time is the distance covered at the faster of the previous and given speeds, and
                // `lead` is how far the heading moves in that time. Distance 100 with speeds 50
                // and 100 gives time 1000 and lead 50. `meetSpeed` then reaches that further point
                // in the same time.
                final int time = distance * 1000 / Math.max(this.speed, speed);
                final int lead = speed * time / 1000;
                final int tx2 = tx
                        + (int) ((long) lead * BytecodeReader.cos(heading) / 10000L);
                final int ty2 = ty
                        + (int) ((long) lead * BytecodeReader.sin(heading) / 10000L);
                final int meetSpeed = BytecodeReader.distance(this.owner.x, this.owner.y, tx2, ty2)
                        * 1000 / time;
                this.startX = this.owner.x;
                this.startY = this.owner.y;
                this.targetX = tx2;
                this.targetY = ty2;
                this.speed = meetSpeed;
                // The second leg's end is measured from the projected point, not from the meeting
                // point, and is run at the given speed.
                this.detourX = tx
                        + (int) ((long) detour * BytecodeReader.cos(heading) / 10000L);
                this.detourY = ty
                        + (int) ((long) detour * BytecodeReader.sin(heading) / 10000L);
                this.detourSpeed = speed;
                this.detouring = true;
            }
        } else {
            this.startX = this.owner.x;
            this.startY = this.owner.y;
            // A positive packed value such as 0x00640032 unpacks to (100, 50). Zero or a negative
            // value falls back to x and y.
            if (packedTarget > 0) {
                this.targetX = (packedTarget >> 16 & 0xFFFF);
                this.targetY = (packedTarget & 0xFFFF);
            } else {
                this.targetX = x;
                this.targetY = y;
            }
            this.speed = speed;
            this.detouring = false;
        }
        this.moving = true;
        this.owner.moveTo(this.computeDistance(), true, false);
    }

    /**
     * `totalDistance` is the plain distance that drives interpolation and the deadline. The
     * returned value comes from the masked five-argument distance and may differ. The clock and
     * deadline restart only when `totalDistance` is positive; otherwise they keep their old
     * values.
     */
    public final int computeDistance() {
        this.totalDistance = BytecodeReader.distance(this.startX, this.startY,
                this.targetX, this.targetY);
        final int distance = BytecodeReader.distance(this.startX, this.startY,
                this.targetX, this.targetY, this.owner.mask);
        if (this.totalDistance > 0) {
            this.startTime = Ticks.now();
            this.deadline = this.startTime;
            // Must follow setting `startTime`, because the deadline is computed from it.
            this.setSpeed(this.speed);
        }
        return distance;
    }

    public final void step() {
        if (Ticks.now() <= this.deadline && !this.owner.removed) {
            // Arrival means sharing a 5-unit cell on both axes. 100 and 104 count as arrived (20
            // and 20), but 99 and 103 do not (19 and 20).
            if (this.owner.x / 5 == this.targetX / 5
                    && this.owner.y / 5 == this.targetY / 5) {
                this.owner.setPosition(this.targetX, this.targetY);
                this.finish(true);
                return;
            }
            // At speed 0 the start point and time follow the owner, so movement counts from here
            // once a speed is set. The deadline is `Integer.MAX_VALUE`, so it never expires.
            if (this.speed == 0) {
                this.startTime = Ticks.now();
                this.startX = this.owner.x;
                this.startY = this.owner.y;
                return;
            }
            // Positions lead the clock by 50 ticks. From start 0 at tick 950 with speed 100,
            // travelled is 1000*100/1000 = 100.
            final int elapsed = Ticks.now() - this.startTime + 50;
            final int dx = this.targetX - this.startX;
            final int dy = this.targetY - this.startY;
            final int travelled = elapsed * this.speed / 1000;
            int nextX;
            int nextY;
            if (this.totalDistance == 0) {
                nextX = this.targetX;
                nextY = this.targetY;
            } else {
                nextX = this.startX + travelled * dx / this.totalDistance;
                nextY = this.startY + travelled * dy / this.totalDistance;
            }
            this.owner.setPosition(nextX, nextY);
        } else {
            this.owner.setPosition(this.targetX, this.targetY);
            this.finish(true);
        }
    }

    /**
     * The deadline is `total*1000/speed` plus one tick. For example, total 100 at speed 30 gives
     * (100000+30)/30 = 3334 ticks after `startTime`.
     */
    public final void setSpeed(final int speed) {
        this.speed = speed;
        if (this.speed == 0) {
            this.deadline = Integer.MAX_VALUE;
        } else {
            this.deadline = this.startTime + (this.totalDistance * 1000 + this.speed)
                    / this.speed;
        }
    }

    public final void finish(final boolean showStanding) {
        // The first leg has ended, so the detour leg starts from the owner's current position.
        // Clearing `detouring` makes the next `finish` a real stop.
        if (this.detouring) {
            this.startX = this.owner.x;
            this.startY = this.owner.y;
            this.targetX = this.detourX;
            this.targetY = this.detourY;
            this.speed = this.detourSpeed;
            this.detouring = false;
            this.moving = true;
            // Restarts the clock and deadline for the second leg. Its distance is not passed on;
            // the owner gets its own index instead.
            this.computeDistance();
            this.owner.lock(this.owner.index);
            this.owner.moveTo(this.owner.index, true, false);
        } else {
            this.moving = false;
            // With `retainTarget`, the owner's index is unlocked and locked again when the move
            // stops.
            if (this.retainTarget) {
                this.owner.unlock(this.owner.index);
                this.owner.lock(this.owner.index);
            }
            if (showStanding && this.owner != null) {
                this.owner.moveTo(this.owner.index, false, false);
            }
        }
    }
}

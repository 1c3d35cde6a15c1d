/*
 * Plays a frame animation from a shared Layout. startAt picks the frame and resets the tick, each
 * advance() call moves the tick forward and calls the listener near or at the frame's end, and
 * paintAt draws the current frame. A child from createChild shares the parent's frames and
 * effects, draws the parent's frame and tick, and never advances by itself. Bounds come from the
 * layout and are then mirrored and offset. The effects table is created on the first bind and is
 * disposed, along with the frame resource, by release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite {
    public Layout frames;
    public String name;
    public AnimatedSprite parent;
    public int frameTick;
    public int frameIndex;
    public boolean playing;
    public boolean finished;
    public boolean mirrored;
    public int alpha;
    public int speed;
    public int priority;
    public int loopMode;
    public int repeatCount;
    public int delay;
    public boolean stopAtEnd;
    public Listener listener;
    public Object listenerData;
    public LayerTable effects;
    public ScriptInstance owner;
    public int offsetX;
    public int offsetY;
    public int offsetFrames;
    public int uid;
    /**
     * Reused by getBounds, so each call overwrites the array the previous call returned.
     */
    private int[] scratchRect;
    /**
     * Shared by all sprites, so each instance, copies included, gets its own uid.
     */
    public static IdGenerator idGenerator = new IdGenerator();

    public AnimatedSprite(String name) {
        this.scratchRect = new int[4];
        this.name = name;
        this.parent = null;
        this.alpha = 192;
        this.speed = 1;
        this.uid = idGenerator.next();
    }

    /**
     * Copies only name, frame position, frames and effects; the copy starts with playing false, no
     * offset, no listener, default alpha and speed, and a new uid. frames and effects are the same
     * objects, not duplicates.
     */
    public final AnimatedSprite copy() {
        AnimatedSprite sprite = new AnimatedSprite(this.name);
        sprite.frameTick = this.frameTick;
        sprite.frameIndex = this.frameIndex;
        sprite.frames = this.frames;
        sprite.effects = this.effects;
        return sprite;
    }

    public final AnimatedSprite createChild() {
        AnimatedSprite child = copy();
        child.parent = this;
        return child;
    }

    public void paintAt(Graphics graphics, int x, int y) {
        if (this.playing) {
            // Layout is shared between copies, so this sprite's mirror flag and effects are pushed
            // onto it before every paint.
            this.frames.mirrored = this.mirrored;
            this.frames.effects = this.effects;
            if (this.parent == null) {
                this.frames.paint(graphics, this.frameIndex, this.frameTick, x + this.offsetX, y + this.offsetY);
            } else {
                // A child draws the parent's current frame and tick, so it stays in step without
                // advancing itself.
                this.frames.paint(graphics, this.parent.frameIndex, this.parent.frameTick, x + this.offsetX, y + this.offsetY);
            }
        }
    }

    public final void paint(Graphics graphics) {
        paintAt(graphics, 0, 0);
    }

    public void advance() {
        if (this.parent != null) {
            return;
        }
        if (this.playing) {
            this.frameTick++;
            // Without stopAtEnd the listener fires exactly once per frame, on the tick where delay
            // ticks remain: length 10 and delay 3 notify at tick 7, and the call returns before
            // the end-of-frame check.
            if (this.delay > 0 && !this.stopAtEnd && this.frames.frameLength(this.frameIndex) - this.frameTick == this.delay) {
                notifyListener(this.repeatCount, this.listener, this.listenerData);
                return;
            }
            // With stopAtEnd it fires on every tick once at most delay ticks remain (7, 8, 9, 10
            // and on for length 10, delay 3), and each call returns before wrap handling.
            if (this.delay > 0 && this.stopAtEnd && this.frames.frameLength(this.frameIndex) - this.frameTick <= this.delay) {
                notifyListener(this.repeatCount, this.listener, this.listenerData);
                return;
            }
            if (this.frameTick >= this.frames.frameLength(this.frameIndex)) {
                // Mode 0 wraps to the first tick, modes 1 and 2 hold the last one
                switch (this.loopMode) {
                    case 0:
                        this.frameTick = 0;
                        break;
                    case 1:
                    case 2:
                        // Steps back to length minus one, so the next call reaches the end again;
                        // finished is already set, so no second notification happens.
                        this.frameTick--;
                        break;
                }
                // Notifies only on the first end after a start, because startAt is the only place
                // that clears finished. Modes other than 0, 1 and 2 leave the tick past the end.
                if (this.repeatCount > 0 && !this.finished) {
                    this.finished = true;
                    notifyListener(this.repeatCount, this.listener, this.listenerData);
                } else {
                    this.finished = true;
                }
            }
        }
    }

    public boolean isLastFrame() {
        // For length 10 and offsetFrames 2 this is true only at tick 7.
        return this.frameTick == (this.frames.frameLength(this.frameIndex) - 1) - this.offsetFrames;
    }

    public final int getFrameCount() {
        return this.frames.size();
    }

    public final boolean shouldRepeat() {
        return this.loopMode != 0 && this.repeatCount > 0 && !this.finished && this.playing;
    }

    /**
     * selector is the repeat count passed by advance. With no owner the listener must be non-null;
     * with an owner, selector is the script function id, called only when positive with the uid
     * and a stored handle for data.
     */
    public final void notifyListener(int selector, Listener listener, Object data) {
        // Without an owning screen the listener is called directly, otherwise the owner's runtime is called
        if (this.owner == null) {
            listener.onNotify(selector, this.uid, data);
        } else if (selector > 0) {
            this.owner.runtime.callFunction(selector, new int[]{this.uid, ScriptVm.storeObject(data)});
        }
    }

    public final void start(int startFrame, int mode, int repeats, Listener listener, Object data) {
        startAt(startFrame, mode, repeats, listener, data, 0);
    }

    public void startAt(int startFrame, int mode, int repeats, Listener listener, Object data, int delay) {
        // Re-starting the current frame with negative repeats keeps the tick running; any other
        // call rewinds it. startAt does not set playing.
        if (startFrame != this.frameIndex || repeats >= 0) {
            if (startFrame < 0) {
                // Out-of-range frames wrap: with 5 frames, -1 gives frame 4 and 5 gives frame 0.
                this.frameIndex = this.frames.size() - 1;
            } else if (startFrame >= this.frames.size()) {
                this.frameIndex = 0;
            } else {
                this.frameIndex = startFrame;
            }
            this.frameTick = 0;
        }
        this.finished = false;
        this.delay = delay;
        this.loopMode = mode;
        this.repeatCount = repeats;
        this.listener = listener;
        this.listenerData = data;
    }

    public final int[] getBounds() {
        System.arraycopy(this.frames.frameBounds(this.frameIndex), 0, this.scratchRect, 0, 4);
        if (this.mirrored) {
            // Mirrors around the origin: x -3 with width 10 becomes -7, so the box covers -7 to 3
            // instead of -3 to 7.
            this.scratchRect[0] = -(this.scratchRect[0] + this.scratchRect[2]);
        }
        int[] rect = this.scratchRect;
        rect[0] = rect[0] + this.offsetX;
        int[] rect2 = this.scratchRect;
        rect2[1] = rect2[1] + this.offsetY;
        return this.scratchRect;
    }

    public final int[] fillBounds(int[] output, int frameIndex) {
        if (frameIndex < 0) {
            // A negative index selects the current frame; the caller's array receives the result
            // instead of scratchRect.
            this.frames.fillBounds(output, this.frameIndex);
        } else {
            this.frames.fillBounds(output, frameIndex);
        }
        if (this.mirrored) {
            output[0] = -(output[0] + output[2]);
        }
        output[0] = output[0] + this.offsetX;
        output[1] = output[1] + this.offsetY;
        return output;
    }

    public final LayerGroup bindGroup(String key, LayerGroup group) {
        // Created on demand from this sprite's frames; a table that already exists is shared with
        // any copy made after it was created.
        if (this.effects == null) {
            this.effects = new LayerTable(this.frames);
        }
        return this.effects.bind(key, group);
    }

    public final LayerGroup bindEffect(String key, int layerId, Effect effect) {
        if (this.effects == null) {
            this.effects = new LayerTable(this.frames);
        }
        return this.effects.bindEffect(key, layerId, effect);
    }

    public final LayerGroup removeEffect(String key) {
        return this.effects == null ? null : this.effects.remove(key);
    }

    public final String getEffectName(String key) {
        return this.effects == null ? null : this.effects.findKey(key);
    }

    public final boolean hasEffect(String key) {
        return this.effects == null ? false : this.effects.contains(key);
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Disposes and drops the effects table first, then unloads the frame resource; frames itself
     * stays referenced.
     */
    public final synchronized void release(ValueListener holder) {
        if (this.effects != null) {
            this.effects.dispose(holder);
            this.effects = null;
        }
        Resources.unload(holder, this.frames.resource, false);
    }

    public final int getFrameLength() {
        return this.frames.frameLength(this.frameIndex);
    }
}

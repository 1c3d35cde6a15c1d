/*
 * Represents one rectangle on screen that paints a list of typed cells, moves on each update, runs
 * a repeating script timer and routes key and pointer input to script handlers. Callers set it up
 * with setBounds, setMove and addEntry, then call update and paint each frame. startAnimation
 * starts a timed fill sweep, which paint and type-11 cells draw from shared fields. Pointer events
 * come from packed KeyState fields, and they are reset when this object claims them, so later
 * objects in the same pass miss them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import shaft._MIDlet;

public final class ScreenObject {
    public int objectId;
    public int drawOrder;
    /**
     * Starts false, so paint and update do nothing until it is set.
     */
    public boolean visible;
    /**
     * -1 means none; zero or more is polled through KeyState.consume, and -2, -3 and -4 pick the
     * special cases in update.
     */
    public int actionCode;
    private boolean plainCode;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public Vector entries;
    public int moveMode;
    public int moveStep;
    public byte[] moveOffsets;
    /**
     * Index 0 sets the draw order and the pause exemption, index 1 equal to 1 enables pointer
     * input, and indices 2 to 4 feed text drawing, so text cells need five elements.
     */
    public int[] params;
    /**
     * Number of updates between timer handler calls; -1 disables the timer and 0 fires it on every
     * update.
     */
    public int loopLimit;
    /**
     * Sweep length in Clock.scaledTime units, with 0 meaning no sweep; animOffset is how far into
     * that length the sweep starts.
     */
    private int animTotal;
    private int animOffset;
    private long animStartTime;
    private int offsetIndex;
    private long timer;

    /**
     * Only params[0] is read here; the array is kept by reference, not copied.
     */
    public ScreenObject(int objectId, int[] params) {
        this.actionCode = -1;
        this.plainCode = true;
        this.entries = new Vector();
        this.moveMode = -1;
        this.loopLimit = -1;
        this.animStartTime = 0L;
        this.offsetIndex = 0;
        this.timer = 0L;
        this.objectId = objectId;
        this.params = params;
        this.drawOrder = params[0];
    }

    public final void setBounds(int x, int y, int width, int height, int actionCode, int loopLimit) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        // a code whose low 24 bits are empty carries its value in the top byte
        if ((actionCode | 0xFF000000) == 0xFF000000) {
            // For example 0x05000000 gives 5, and zero also lands here, giving 0, while -1 to -4
            // keep their value because their low bits are set.
            this.actionCode = actionCode >> 24;
            this.plainCode = false;
        } else {
            this.actionCode = actionCode;
        }
        this.loopLimit = loopLimit;
    }

    public final void setMove(int moveMode, int moveStep, byte[] moveOffsets) {
        this.moveMode = moveMode;
        this.moveStep = moveStep;
        this.moveOffsets = moveOffsets;
        this.offsetIndex = 0;
    }

    /**
     * Cells paint in the order added, so later cells draw over earlier ones.
     */
    public final void addEntry(Object data, int offsetX, int offsetY, byte type, int code) {
        Cell entry = new Cell();
        entry.data = data;
        entry.offsetX = offsetX;
        entry.offsetY = offsetY;
        entry.type = type;
        entry.code = code;
        this.entries.addElement(entry);
    }

    public final int getCount() {
        return this.entries.size();
    }

    /**
     * Later cells shift down, which changes the indices the setEntry methods expect.
     */
    public final void removeEntry(int index) {
        this.entries.removeElementAt(index);
    }

    public final void paint(Graphics g) {
        if (!this.visible || this.entries.size() == 0) {
            return;
        }
        g.setClip(this.posX > 0 ? this.posX : 0, (this.posY > 0) ? this.posY : 0, this.width, this.height);
        boolean fullClear = false;
        for (int i = 0; i < this.entries.size(); ++i) {
            final Cell entry = (Cell)this.entries.elementAt(i);
            // A failing cell, such as one whose data is of the wrong class, is skipped and the
            // rest still draw.
            try {
                paintEntry(g, entry);
                // A type-11 cell draws the sweep in its own rectangle, which replaces the
                // object-wide sweep below.
                if (entry.type == 11) {
                    fullClear = true;
                }
            } catch (Exception ex) {}
        }
        if (fullClear) {
            return;
        }
        if (this.animTotal > 0) {
            final int elapsed;
            if ((elapsed = (int)(Clock.scaledTime() - this.animStartTime)) >= this.animTotal - this.animOffset) {
                this.animTotal = 0;
                this.animOffset = 0;
                return;
            }
            final int yOff;
            // yOff rises from the animOffset share of the height to the full height, so the fill
            // shrinks downward: with animTotal 100, animOffset 20, height 50 and 30 elapsed, yOff
            // is 50*50/100 = 25, and the sweep ends at 80 elapsed.
            DrawUtil.fillRect(g, -2013265920, this.posX, this.posY + (yOff = (elapsed + this.animOffset) * this.height / this.animTotal), this.width, this.height - yOff);
        }
    }

    /**
     * In every cell, offsetX and offsetY hold the x and y offsets from the object origin and code
     * holds a colour, anchor or packed code, depending on type.
     */
    private void paintEntry(Graphics g, Cell cell) {
        final Object data = cell.data;
        int x;
        int n;
        Font savedFont;
        Panel knownObject;
        AnimatedSprite animation;
        switch (cell.type) {
            case 5: {
                final int[] rect = (int[])data;
                g.setColor(cell.code);
                g.drawRect(cell.offsetX + this.posX, cell.offsetY + this.posY, rect[0], rect[1]);
                break;
            }
            case 6: {
                final int[] rect = (int[])data;
                g.setColor(cell.code);
                g.fillRect(cell.offsetX + this.posX, cell.offsetY + this.posY, rect[0], rect[1]);
                break;
            }
            case 11: {
                if (this.animTotal > 0) {
                    final int elapsed;
                    // Ending here resets the shared fields, so any later type-11 cells in this
                    // pass draw nothing.
                    if ((elapsed = (int)(Clock.scaledTime() - this.animStartTime)) >= this.animTotal - this.animOffset) {
                        this.animTotal = 0;
                        this.animOffset = 0;
                        return;
                    }
                    final int[] rect = (int[])data;
                    // Same sweep as the object-level fill, scaled to this cell's own rectangle
                    // height rect[1] rather than the object height.
                    final int yOff = (elapsed + this.animOffset) * rect[1] / this.animTotal;
                    DrawUtil.fillRect(g, -2013265920, cell.offsetX + this.posX, cell.offsetY + this.posY + yOff, rect[0], rect[1] - yOff);
                    break;
                }
                break;
            }
            case 4: {
                final int[] line = (int[])data;
                g.setColor(cell.code);
                g.drawLine(line[0] + cell.offsetX + this.posX, line[1] + cell.offsetY + this.posY, line[2] + cell.offsetX + this.posX, line[3] + cell.offsetY + this.posY);
                break;
            }
            case 7: {
                final int[] rect = (int[])data;
                DrawUtil.fillRect(g, cell.code, cell.offsetX + this.posX, cell.offsetY + this.posY, rect[0], rect[1]);
                break;
            }
            case 0: {
                // The high 16 bits of code give the Font.getFont size, with 0 keeping the current
                // font, and the low 16 bits go to underlineText; 0x00100003 draws at size 16 and
                // passes 3.
                x = cell.code >> 16;
                n = (cell.code & 0xFFFF);
                if (x == 0) {
                    if (this.params[4] != 0) {
                        DrawUtil.underlineText(g, (String)data, cell.offsetX + this.posX, cell.offsetY + this.posY, this.params[2], this.params[3], true, n);
                        break;
                    }
                    DrawUtil.underlineText(g, (String)data, cell.offsetX + this.posX, cell.offsetY + this.posY, this.params[2], this.params[3], false, n);
                    break;
                }
                else {
                    // The font is restored afterwards so later cells keep the earlier one.
                    savedFont = g.getFont();
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, x));
                    if (this.params[4] != 0) {
                        DrawUtil.underlineText(g, (String)data, cell.offsetX + this.posX, cell.offsetY + this.posY, this.params[2], this.params[3], true, n);
                    }
                    else {
                        DrawUtil.underlineText(g, (String)data, cell.offsetX + this.posX, cell.offsetY + this.posY, this.params[2], this.params[3], false, n);
                    }
                    g.setFont(savedFont);
                    break;
                }
            }
            case 10: {
                if (cell.code < 0) {
                    break;
                }
                // low 16 bits hold the offset, high 16 bits the tile count
                x = this.posX + (cell.offsetX & 0xFFFF);
                n = this.posY + (cell.offsetY & 0xFFFF);
                // For example offsetX 0x00030010 starts 16 to the right of posX and draws 3 tiles;
                // a horizontal count wins over a vertical one, and a negative code or no count
                // draws nothing.
                if (cell.offsetX >> 16 > 0) {
                    DrawUtil.tileHorizontal(g, x, n, cell.offsetX >> 16, (Bitmap)data, cell.code & 0xFFFF, cell.code >> 16);
                    break;
                }
                if (cell.offsetY >> 16 > 0) {
                    DrawUtil.tileVertical(g, x, n, cell.offsetY >> 16, (Bitmap)data, cell.code & 0xFFFF, cell.code >> 16);
                    break;
                }
                break;
            }
            case 8: {
                // data is an integer id looked up in ObjectRegistry; an unknown id draws nothing,
                // and a code of 1 passes true.
                if ((knownObject = ObjectRegistry.getById((int)data)) != null) {
                    knownObject.draw(g, cell.offsetX + this.posX, cell.offsetY + this.posY, cell.code == 1);
                    break;
                }
                break;
            }
            case 1: {
                g.drawImage((Image)data, cell.offsetX + this.posX, cell.offsetY + this.posY, cell.code);
                break;
            }
            case 2: {
                // A negative code draws nothing; otherwise its low and high 16 bits go to
                // Bitmap.draw.
                if (cell.code < 0) {
                    break;
                }
                ((Bitmap)data).draw(g, cell.code & 0xFFFF, cell.offsetX + this.posX, cell.offsetY + this.posY, cell.code >> 16);
                break;
            }
            case 9: {
                DrawUtil.drawValue(g, (int)data, cell.offsetX + this.posX, cell.offsetY + this.posY, cell.code, false);
                break;
            }
            case 3: {
                (animation = (AnimatedSprite)data).paintAt(g, cell.offsetX + this.posX, cell.offsetY + this.posY);
                // frameTick counts paints and wraps once it passes getFrameLength, so a length of
                // 3 gives ticks 1, 2 and 3, then 0 on the fourth paint.
                if (++animation.frameTick > animation.getFrameLength()) {
                    animation.frameTick = 0;
                    break;
                }
                break;
            }
        }
    }

    public final void update() {
        if (!this.visible) {
            return;
        }
        // Offsets take priority over moveMode; the update after the last pair only clears the
        // array, so four bytes give two moves and then one update with no movement.
        if (this.moveOffsets != null) {
            if (this.offsetIndex < this.moveOffsets.length / 2) {
                this.posX -= this.moveOffsets[this.offsetIndex * 2];
                this.posY -= this.moveOffsets[this.offsetIndex * 2 + 1];
                ++this.offsetIndex;
            }
            else {
                this.moveOffsets = null;
            }
        }
        else if (this.moveMode != -1) {
            // Each update moves the object by moveStep: mode 0 adds to y, 3 subtracts from y, 2
            // subtracts from x and 1 adds to x.
            switch (this.moveMode) {
                case 0: {
                    this.posY += this.moveStep;
                    break;
                }
                case 3: {
                    this.posY -= this.moveStep;
                    break;
                }
                case 2: {
                    this.posX -= this.moveStep;
                    break;
                }
                case 1: {
                    this.posX += this.moveStep;
                    break;
                }
            }
        }
        // The timer counts every visible update, even those that skip input below; a loopLimit of
        // 30 runs the timer handler on every thirtieth update.
        if (this.loopLimit >= 0 && ++this.timer >= this.loopLimit) {
            AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.timerHandler, new int[] { this.objectId });
            this.timer = 0L;
        }
        // While paused, only objects whose params[0] is at least 100 take input.
        if (Platform.pauseTicks > 0 && this.params[0] < 100) {
            return;
        }
        if (this.actionCode >= 0) {
            // A consumed key calls the key handler and ends the update, which skips the pointer
            // checks.
            if (KeyState.consume(this.actionCode, this.plainCode)) {
                AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.keyHandler, new int[] { this.objectId, this.actionCode });
                return;
            }
        }
        else if (this.actionCode == -2) {
            // For -2 the key state is cleared unless pressed bits are set with no held bits; the
            // pointer checks still run.
            if (KeyState.pressedBits == 0L || KeyState.heldBits != 0L) {
                KeyState.clearAll();
            }
        }
        else if (this.actionCode == -3 && KeyState.anyHeld()) {
            AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.keyHandler, new int[] { this.objectId, this.actionCode });
            return;
        }
        // For -4, any held key clears the key state under the same condition as -2 and then calls
        // the key handler.
        if (this.actionCode == -4 && KeyState.anyHeld()) {
            if (KeyState.pressedBits == 0L || KeyState.heldBits != 0L) {
                KeyState.clearAll();
            }
            AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.keyHandler, new int[] { this.objectId, this.actionCode });
            return;
        }
        // pointer events pack x in the low 15 bits and y above it; a set sign bit means no event
        pointerYEvent: {
            if (this.params[1] != 1 || KeyState.pointerY >> 31 != 0) {
                break pointerYEvent;
            }
            int packed;
            // The 30-bit mask leaves px in bits 0 to 14 and py in bits 15 to 29, so (40 << 15) |
            // 25 gives px 25 and py 40.
            final int px = ((packed = (KeyState.pointerY & 0x3FFFFFFF)) & 0x7FFF);
            final int py = packed >> 15;
            ClientConfig.flags |= 0x48;
            // The test is strict, so a point on the edge counts as outside.
            if (px <= this.posX || px >= this.posX + this.width || py <= this.posY || py >= this.posY + this.height) {
                break pointerYEvent;
            }
            // Setting the sign bit consumes the event for objects updated later in this pass.
            KeyState.pointerY = Integer.MIN_VALUE;
            // The id is ORed with 0x10000 here and with 0x20000 or 0 in the drag calls, so the
            // handler can tell the calls apart while ids stay below 0x10000.
            AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.pointerHandler, new int[] { 0x10000 | this.objectId });
            ClientConfig.flags &= 0x77;
        }
        pressEvent: {
            if (this.params[1] != 1 || KeyState.pointerX >> 31 != 0) {
                break pressEvent;
            }
            int packed;
            final int px = ((packed = (KeyState.pointerX & 0x3FFFFFFF)) & 0x7FFF);
            final int py = packed >> 15;
            ClientConfig.flags |= 0x41;
            // Unlike the block above, inputBlocked also suppresses the hit here.
            if (px <= this.posX || px >= this.posX + this.width || py <= this.posY || py >= this.posY + this.height || _MIDlet.inputBlocked) {
                break pressEvent;
            }
            KeyState.pointerX = Integer.MIN_VALUE;
            // This also removes one queued key-6 script event and stops a key-6 dispatch in
            // progress.
            ScriptEventQueue.cancelKey(6);
            AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.pointerHandler, new int[] { 0x10000 | this.objectId });
            ClientConfig.flags &= 0x7E;
        }
        dragEvent: {
            if (this.params[1] != 1 || KeyState.lastX >> 31 != 0) {
                break dragEvent;
            }
            int packed;
            final int px = ((packed = (KeyState.lastX & 0x3FFFFFFF)) & 0x7FFF);
            final int py = packed >> 15;
            ClientConfig.flags |= 0x42;
            ClientConfig.flags |= 0x10;
            if (px <= this.posX || px >= this.posX + this.width || py <= this.posY || py >= this.posY + this.height || _MIDlet.inputBlocked) {
                break dragEvent;
            }
            // A hit consumes the event and cancels queued key 8 without calling the pointer
            // handler.
            KeyState.lastX = Integer.MIN_VALUE;
            ScriptEventQueue.cancelKey(8);
            ClientConfig.flags &= 0x7D;
            ClientConfig.flags &= 0x6F;
        }
        if (this.params[1] == 1 && KeyState.dragY >> 31 == 0) {
            final int packed;
            final int px = ((packed = (KeyState.dragY & 0x3FFFFFFF)) & 0x7FFF);
            final int py = packed >> 15;
            ClientConfig.flags |= 0x60;
            // A hit passes the bare id and consumes the event; the 0x20000 call below runs whether
            // or not it hit.
            if (px > this.posX && px < this.posX + this.width && py > this.posY && py < this.posY + this.height) {
                AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.pointerHandler, new int[] { 0 | this.objectId });
                KeyState.dragY = Integer.MIN_VALUE;
                ClientConfig.flags &= 0x5F;
            }
            // A miss leaves the event set, so later pointer-enabled objects get this call too.
            AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.pointerHandler, new int[] { 0x20000 | this.objectId });
        }
        if (this.params[1] == 1 && KeyState.dragX >> 31 == 0) {
            final int packed;
            final int px = ((packed = (KeyState.dragX & 0x3FFFFFFF)) & 0x7FFF);
            final int py = packed >> 15;
            ClientConfig.flags |= 0x44;
            // Works as above, but inputBlocked suppresses the hit, and a hit also cancels queued
            // key 7.
            if (!_MIDlet.inputBlocked && px > this.posX && px < this.posX + this.width && py > this.posY && py < this.posY + this.height) {
                AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.pointerHandler, new int[] { 0 | this.objectId });
                KeyState.dragX = Integer.MIN_VALUE;
                ScriptEventQueue.cancelKey(7);
                ClientConfig.flags &= 0x7B;
            }
            AppDisplay.scriptHost.current().instance.runtime.callFunction(SpriteManager.pointerHandler, new int[] { 0x20000 | this.objectId });
        }
    }

    /**
     * total must be positive for anything to draw; offset shortens the sweep to total minus offset
     * units.
     */
    public final void startAnimation(int total, int offset) {
        this.animTotal = total;
        this.animOffset = offset;
        this.animStartTime = Clock.scaledTime();
    }

    /**
     * The index must be below getCount(), or Vector.elementAt throws.
     */
    public final void setEntryObject(int entryIndex, Object data) {
        ((Cell)this.entries.elementAt(entryIndex)).data = data;
    }

    public final void setEntryCode(int entryIndex, int code) {
        ((Cell)this.entries.elementAt(entryIndex)).code = code;
    }

    public final void setEntryPosition(int entryIndex, int offsetX, int offsetY) {
        final Cell entry = (Cell)this.entries.elementAt(entryIndex);
        entry.offsetX = offsetX;
        entry.offsetY = offsetY;
    }
}

/*
 * Tracks key and pointer input in static state shared by the whole program. Each key index owns
 * two bits of pressedBits: a press sets both and a release clears only the upper one, so the lower
 * bit remembers the press until it is consumed. latch copies pressedBits into heldBits, and
 * consume and anyHeld read that snapshot, so a key pressed and released between latches is still
 * seen once. Presses also step a sequence matcher in ClientConfig, and the tap, down and up
 * helpers post events to the renderer's overlay queue.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyState {
    public static long pressedBits;
    public static long heldBits;
    public static int pointerX;
    public static int pointerY;
    public static int dragX;
    public static int dragY;
    public static int lastX;
    public static int lastY;

    public static final void latch() {
        heldBits = pressedBits;
    }

    public static final void pressKey(int key) {
        int code;
        int index;
        // Codes may arrive negative, hence the absolute value; a key with no index still feeds the
        // sequence matcher below.
        if ((index = keyToIndex(code = Math.abs(key))) >= 0) {
            pressedBits |= 3L << (index << 1);
        }
        // Each matching code advances cheatIndex and any mismatch sets it back to zero. For a
        // four-code sequence, the third match toggles cheatFlag and the fourth toggles debugMode
        // and wraps the index.
        if (code == ClientConfig.cheatSequence[ClientConfig.cheatIndex]) {
            ++ClientConfig.cheatIndex;
            if (ClientConfig.cheatIndex == ClientConfig.cheatSequence.length - 1) {
                ClientConfig.cheatFlag = !ClientConfig.cheatFlag;
                DebugLog.put("varDebugModel", new Integer(ClientConfig.cheatFlag ? 1 : 0));
            }
            if (ClientConfig.cheatIndex >= ClientConfig.cheatSequence.length) {
                ClientConfig.cheatIndex = 0;
                Settings.debugMode = !Settings.debugMode;
            }
        } else {
            ClientConfig.cheatIndex = 0;
        }
    }

    public static final void releaseKey(int key) {
        int index;
        if ((index = keyToIndex(Math.abs(key))) >= 0) {
            pressedBits &= ~(2L << (index << 1));
        }
    }

    /**
     * key is a bit-pair index such as keyToIndex returns, not a raw key code. With clear set, a
     * held key is removed from both words so it reports true only once.
     */
    public static final boolean consume(int key, boolean clear) {
        long mask = (long) 3 << (key << 1);
        boolean held = (heldBits & mask) != 0L;
        if (clear && held) {
            pressedBits &= ~mask;
            heldBits &= ~mask;
        }
        return held;
    }

    public static final boolean anyHeld() {
        if (heldBits != 0L) {
            return true;
        }
        return false;
    }

    public static final void clearAll() {
        heldBits = 0L;
        pressedBits = 0L;
    }

    /**
     * Integer.MIN_VALUE marks each coordinate as unset.
     */
    public static final void resetPointer() {
        pointerX = Integer.MIN_VALUE;
        pointerY = Integer.MIN_VALUE;
        lastX = Integer.MIN_VALUE;
        lastY = Integer.MIN_VALUE;
        dragX = Integer.MIN_VALUE;
        dragY = Integer.MIN_VALUE;
        ScriptEventQueue.cancelKey(6);
        ScriptEventQueue.cancelKey(7);
        ScriptEventQueue.cancelKey(8);
    }

    /**
     * Sets and then clears the upper bit, leaving only the lower one, so the key reads as pressed
     * once at the next latch. The down and up events are posted only when not offline and
     * connected.
     */
    public static final void tapKey(int key) {
        if (key >= 0) {
            pressedBits |= 3L << key * 2;
        }
        if (key >= 0) {
            pressedBits &= ~(2L << key * 2);
        }
        if (!ClientConfig.offline) {
            EventQueue queue = Renderer.getInstance().overlay;
            if (Platform.isConnected()) {
                queue.addEvent(9, key, -1);
                queue.addEvent(10, key, -1);
            }
        }
    }

    public static final void setKeyDown(int key) {
        if (key >= 0) {
            pressedBits |= 3L << key * 2;
        }
        if (!ClientConfig.offline) {
            EventQueue queue = Renderer.getInstance().overlay;
            if (Platform.isConnected()) {
                queue.addEvent(9, key, -1);
            }
        }
    }

    public static final void setKeyUp(int key) {
        if (key >= 0) {
            pressedBits &= ~(2L << key * 2);
        }
        if (!ClientConfig.offline) {
            EventQueue queue = Renderer.getInstance().overlay;
            if (Platform.isConnected()) {
                queue.addEvent(10, key, -1);
            }
        }
    }

    /**
     * flags start at bit 15, so they stay apart from x only while x is between 0 and 32767.
     */
    public static final void setPointerX(int x, int flags) {
        pointerX = x;
        pointerX |= flags << 15;
    }

    public static final void setDragX(int x, int flags) {
        dragX = x;
        dragX |= flags << 15;
    }

    public static final void setLastX(int x, int flags) {
        lastX = x;
        lastX |= flags << 15;
    }

    public static final int consumeAny(int[] keys, boolean clear) {
        for (int i = 0; i < keys.length; ++i) {
            if (consume(keys[i], clear)) {
                return keys[i];
            }
        }
        return -1;
    }

    /**
     * Key codes 1 to 5 give indices 0 to 4, and 6 and 7 give 9 and 10. Digits give 11 to 20, so
     * KEY_NUM5 gives 16. Pound gives 21 and star 22, so the highest pair uses bits 44 and 45 of a
     * long. Any other code gives -1.
     */
    public static final int keyToIndex(int key) {
        switch (key) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 9;
            case 7:
                return 10;
            case Canvas.KEY_POUND:
                return 21;
            case Canvas.KEY_STAR:
                return 22;
            default:
                if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                    return 11 + (key - Canvas.KEY_NUM0);
                }
                return -1;
        }
    }
}

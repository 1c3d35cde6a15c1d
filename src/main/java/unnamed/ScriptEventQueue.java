/*
 * Queues script events as arrays of key code, value and a slot flag, and calls invoke(6) on the
 * runtime of each listener registered for the event's key. processQueue drains only the events
 * queued before the call, marked by a sentinel, so events enqueued by listeners wait for the next
 * call. cancelKey removes a queued event and stops the remaining listeners of an event with that
 * key being dispatched. When the flag is 1, the low 16 bits of the value name a ScriptVm slot,
 * which is freed once the event is dispatched, cancelled or overwritten.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ScriptEventQueue {
    private static Vector queue;
    private static final Byte sentinel;
    private static Hashtable listenersByKey;
    private static int cancelledKey;

    /**
     * If a listener empties the queue the sentinel goes with it, so the loop then runs until the
     * queue is empty.
     */
    public static final void processQueue() {
        queue.addElement(sentinel);
        while (queue.size() > 0) {
            final Object entry;
            if ((entry = queue.elementAt(0)) == sentinel) {
                queue.removeElementAt(0);
                return;
            }
            dispatch((int[])entry);
            // A listener may clear the queue or cancel this event, so the head is removed only
            // while it is still this event.
            if (queue.size() > 0 && queue.elementAt(0) == entry) {
                queue.removeElementAt(0);
            }
        }
    }

    public static final void addListener(final int keyCode, final ScriptInstance listener) {
        Vector listeners;
        // Duplicates are kept, so a listener added twice runs twice per event.
        if ((listeners = (Vector)ScriptEventQueue.listenersByKey.get(new Integer(keyCode))) == null) {
            listeners = new Vector();
            ScriptEventQueue.listenersByKey.put(new Integer(keyCode), listeners);
        }
        listeners.addElement(listener);
    }

    private static void dispatch(final int[] event) {
        final int keyCode;
        final Vector registered;
        // An event without listeners still frees its slot.
        if ((registered = (Vector)ScriptEventQueue.listenersByKey.get(new Integer(keyCode = event[0]))) == null) {
            if (event[2] == 1) {
                releaseSlot(event[1]);
            }
            return;
        }
        ScriptEventQueue.cancelledKey = -1;
        // Listeners may remove themselves while called, so the ones present now are called.
        final Object[] listeners = new Object[registered.size()];
        registered.copyInto(listeners);
        final int size = listeners.length;
        int i = 0;
        while (i < size) {
            final ScriptInstance listener = (ScriptInstance)listeners[i];
            // This is checked before each listener, so a cancel from one listener skips the rest,
            // and cancelledKey resets for later events.
            if (keyCode == ScriptEventQueue.cancelledKey) {
                ScriptEventQueue.cancelledKey = -1;
                break;
            }
            // Listeners without a runtime are passed over.
            if (listener.runtime != null) {
                listener.runtime.invoke(6);
            }
            ++i;
        }
        if (event[2] == 1) {
            releaseSlot(event[1]);
        }
    }

    private static void releaseSlot(final int value) {
        ScriptVm.freeSlot(value & 0xFFFF);
    }

    public static final void enqueue(final int keyCode, final int value, final boolean hasObject) {
        queue.addElement(new int[] { keyCode, value, hasObject ? 1 : 0 });
    }

    public static final void cancelKey(final int keyCode) {
        ScriptEventQueue.cancelledKey = keyCode;
        int i = 0;
        while (i < queue.size()) {
            final Object entry;
            int[] event;
            // Only the first matching event is removed.
            if ((entry = queue.elementAt(i)) == sentinel || (event = (int[])entry)[0] != keyCode) {
                ++i;
            }
            else {
                queue.removeElementAt(i);
                if (event[2] == 1) {
                    releaseSlot(event[1]);
                    // The event may be the one being dispatched, which must not free it again.
                    event[2] = 0;
                }
                return;
            }
        }
    }

    public static final int peekValue() {
        if (hasPending()) {
            return ((int[])queue.elementAt(0))[1];
        }
        return 0;
    }

    public static final void setValue(final int value) {
        if (hasPending()) {
            final int[] event;
            // The old slot is freed but the flag stays 1, so the slot of the new value is freed
            // when the event is dispatched or cancelled.
            if ((event = (int[])queue.elementAt(0))[2] == 1) {
                releaseSlot(event[1]);
            }
            event[1] = value;
        }
    }

    private static boolean hasPending() {
        return queue.size() > 0 && queue.elementAt(0) != ScriptEventQueue.sentinel;
    }

    public static final int peekKey() {
        if (hasPending()) {
            return ((int[])queue.elementAt(0))[0];
        }
        return 123456789;
    }

    public static final void removeListener(final int keyCode, final ScriptInstance listener) {
        Vector listeners;
        if ((listeners = (Vector)ScriptEventQueue.listenersByKey.get(new Integer(keyCode))) == null) {
            return;
        }
        int i;
        // Scans from the end, so the most recently added duplicate is removed; an emptied list
        // stays in the table.
        for (i = listeners.size(), --i; i >= 0; --i) {
            if (listeners.elementAt(i) == listener) {
                listeners.removeElementAt(i);
                break;
            }
        }
    }

    public static final void removeListenerFromAll(final ScriptInstance listener) {
        final Enumeration enumeration = ScriptEventQueue.listenersByKey.keys();
        while (enumeration.hasMoreElements()) {
            removeListener((int)enumeration.nextElement(), listener);
        }
    }

    public static final void clearAll() {
        ScriptEventQueue.listenersByKey.clear();
        queue.removeAllElements();
    }

    static {
        ScriptEventQueue.queue = new Vector();
        sentinel = new Byte((byte)0);
        ScriptEventQueue.listenersByKey = new Hashtable();
        ScriptEventQueue.cancelledKey = -1;
    }
}

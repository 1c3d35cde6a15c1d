/*
 * Buffers input events in arrival order; addEvent wraps types 9 and 10 as KeyInput and 144, 160
 * and 176 as TouchInput, and drops any other type without error.
 */
package unnamed;

public final class EventQueue {

	public java.util.Vector events;

	public EventQueue() {
		this.events = new java.util.Vector();
	}

	public final void clear() {
		events.removeAllElements();
	}

	public final int size() {
		return events.size();
	}

	public final RawInput get(int index) {
		return (RawInput) this.events.elementAt(index);
	}

	public final void addEvent(int type, int data1, int data2) {
		switch (type) {
        case 9:
        case 10:
            this.events.addElement(new KeyInput(type, data1, data2));
            return;
		case 144:
		case 160:
		case 176:
            this.events.addElement(new TouchInput(type, data1, data2));
            break;
		}
	}
}

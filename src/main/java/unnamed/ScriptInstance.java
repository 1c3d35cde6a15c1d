/*
 * Wraps one script runtime and drives it through the frame phases: update invokes entry 1,
 * handleInput collects input and then invokes entry 3, draw paints and then invokes entry 4,
 * onSignal invokes entry 2, and destroy invokes entry 5. Scripts of type 1 also own a stack of
 * ItemCollector commands that each pass walks. For a pass, preparePass fills passObjects, and
 * runPass calls each object's script handler, which is chosen by attribute index. Input turns into
 * UiEvents queued in events, which dispatchEvents drains in order. Type 2 scripts start disabled
 * and hidden and register their runtime as a module.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScriptInstance {
	public String name;
	public DebugLog runtime;
	public boolean started;
	public boolean destroyed;
	/**
	 * 1 means a counted script that owns commands; 2 means a module that skips entries 2 and 5.
	 */
	public byte type = 0;
	public boolean counted;
	public boolean enabled = true;
	public boolean hidden;

	/**
	 * Widgets keyed by getId; findObject resolves script handles through this table.
	 */
	public Hashtable objectsById;
	/**
	 * ItemCollectors in stack order; the highest index is the topmost command.
	 */
	public Vector commands;
	/**
	 * One-slot argument buffer reused for every pass handler call.
	 */
	private int[] singleArg;
	/**
	 * Four-slot argument buffer reused by the event handlers; slot 0 holds the widget handle.
	 */
	private int[] argBuffer;
	public Integer groupId;
	/**
	 * FIFO queue of UiEvents drained by nextEvent.
	 */
	public Vector events;
	/**
	 * Set by preparePass and set back to null by runPass.
	 */
	public Vector passObjects;

	// --- CONSTRUCTOR ---
	public ScriptInstance(String name, byte[] scriptBytes, byte[] extraBytes, byte type)
			throws IOException {
		objectsById = new Hashtable();
		commands = new Vector();
		events = new Vector();
		passObjects = null;
		singleArg = new int[1];
		argBuffer = new int[4];

		this.name = name;
		this.type = type;
		if (type == 1) {
			counted = true;
		} else if (type == 2) {

			enabled = false;
			hidden = true;
		}

		// The runtime must exist before module registration, which takes the runtime rather than
		// this instance.
		runtime = AppDisplay.vmFactory.create(this);

		if (type == 2) {
			runtime.scriptName = name;
			ScriptVm.registerModule(runtime);
		}

		started = true;
		// The bytes are loaded before linkModules so that the modules are resolved against the
		// loaded script.
		runtime.load(scriptBytes);
		runtime.linkModules();
	}

	public final void setEnabled(boolean enabled) {
		if (enabled != this.enabled) {
			this.enabled = enabled;
			// Only counted scripts change Platform.activeCount, and only on a real change of
			// state, so repeated calls with the same value never drift the count.
			if (shouldCount(true)) {
				if (enabled) {
					Platform.activeCount++;
				} else {
					Platform.activeCount--;
				}
			}
		}
	}

	public final String toString() {
		return name;
	}

	public final void update() {
		if (destroyed) {
			return;
		}
		if (runtime != null) {
			// Type 1 runs its command pass before the script's own entry 1.
			if (type == 1) {
				updateCommands();
			}
			runtime.invoke(1);
		}
	}

	public final void handleInput() {
		if (destroyed) {
			return;
		}
		if (runtime != null) {
			collectEvents();
			runtime.invoke(3);
		}
	}

	public final void draw(Graphics graphics) {
		if (destroyed) {
			return;
		}
		// Disabled scripts skip both command painting and entry 4; input is still handled while
		// disabled.
		if (runtime != null && enabled) {
			paintCommands();
			runtime.invoke(4);
		}
	}

	public final void markDestroyed() {
		destroyed = true;

	}

	public final boolean shouldCount(boolean force) {
		// Example: a hidden, counted type 1 script returns true with force set and false without
		// it. Any other type always returns false.
		if (type == 1 && (!hidden || force && counted)) {
			return true;
		}
		return false;
	}

	public static final void sendNotify(String name, int eventId, Object value) {
		ScriptInstance target;
		if ((target = Platform.findByName(name)) != null) {
			// Does nothing when no script of that name is found.
			target.callFunction("GameNotify", new Object[] {
					new Integer(eventId), value });
		}
	}

	public final int callFunction(String exportName, Object[] args) {
		ScriptVm vm;
		if ((vm = runtime) != null) {
			// Locked on the runtime so that argument marshalling and the call are not interleaved
			// with another caller's.
			synchronized (vm) {
				int[] ints = null;
				if (args != null) {
					ints = new int[args.length];
					for (int i = 0; i < args.length; i++) {
						// Integers pass through as raw values, while other objects are stored and
						// passed as handles. For example, {7, someObject} becomes {7, handle}.
						// When args is null, the export receives null.
						if (args[i] instanceof Integer) {
							ints[i] = (Integer) args[i];
						} else {
							ints[i] = ScriptVm.storeObject(args[i]);
						}
					}
				} // end if
				return vm.callExport(exportName, ints);
			} // end synchronized
		}
		// -1 tells the caller that this script has no runtime any more.
		return -1;
	}

	public final void reset() {
		// Fresh collections are assigned, so any other holder of the old lists keeps their
		// contents.
		commands = new Vector();
		events = new Vector();
		passObjects = null;
		objectsById = new Hashtable();
	}

	public final void destroy() {
		if (runtime != null) {
			// Type 1 removes its commands before entry 5 and resets its collections afterwards;
			// type 2 runs no entry 5 at all.
			if (type == 1) {
				clearCommands();
				runtime.invoke(5);
				reset();
			} else if (type != 2) {
				runtime.invoke(5);
			}
			runtime.release();
			// Clearing the runtime makes update, handleInput, draw and callFunction do nothing
			// afterwards.
			runtime = null;
			Platform.removeById(groupId);
			// Announces the teardown by queueing event 1 with a handle to the script name.
			ScriptEventQueue.enqueue(1, ScriptVm.allocateIn(null, name), true);
		}
	}

	// --- COMMAND LOOP ---
	public final void addEvent(UiEvent object) {
		// Only type 1 scripts keep events; other types drop them, as they do null.
		if (type == 1) {
			if (object != null) {
				events.addElement(object);
			}
		}
	}

	/**
	 * Returns the index of the lowest command that takes part in the given
	 * pass, or -1 when there are no commands. For pass 3 the topmost active
	 * locked command hides all commands below it.
	 */
	public final int firstIndexFor(int pass) {
		if (commands.size() <= 0) {
			return -1;
		}
		ItemCollector item;
		switch (pass) {
			case 1:
			case 3:
			case 4:
				// Walks down from the top. Only pass 3 can stop early, at an active, locked
				// command. Example: with [A, B active and locked, C inactive], pass 3 stops at B
				// and returns 1. Passes 1 and 4 never stop early and end at 0.
				int i = 0;
				for (i = commands.size() - 1; i >= 0
						&& (!(item = (ItemCollector) commands.elementAt(i))
								.isActive()
						|| pass != 3 || !item.isLocked()); i--) {
				}
				if (i < 0) {
					i = 0;
				}
				return i;
			case 2:
			case 5:
				return 0;
			default:
				return -1;
		}
	}

	/**
	 * Lets the command collect its objects for the given pass and stores the
	 * resulting list, which is drained by {@link #runPass}.
	 */
	public final void preparePass(ItemCollector item, int pass) {
		item.collect(pass);
		passObjects = item.getList(pass);
	}

	/**
	 * Calls the handler of the given pass for every object in passObjects,
	 * then resets the list to null. Pass 3 dispatches the queued events
	 * instead.
	 */
	public final void runPass(int pass) {
		if (destroyed) {
			return;
		}
		if (pass == 3) {
			dispatchEvents();
			return;
		}
		// Maps the pass to the attribute slot that holds the script handler for that pass.
		int handlerIndex = 0;
		switch (pass) {
			case 1:
				handlerIndex = 29;
				break;
			case 2:
				handlerIndex = 32;
				break;
			case 4:
				handlerIndex = 31;
				break;
			case 5:
				handlerIndex = 33;
				break;
			default:
				return;
		}
		Widget group = null;
		// Requires preparePass to have filled passObjects for this pass.
		int size = passObjects.size();
		Graphics g = null;
		int clipX = 0, clipY = 0, clipW = 0, clipH = 0;
		if (pass == 4) {
			// Capture the existing clip so it can be restored for objects
			// without a group and after the loop.
			g = Renderer.getInstance().graphics;
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipW = g.getClipWidth();
			clipH = g.getClipHeight();
		}
		for (int i = 0; i < size; i++) {
			Widget widget = (Widget) passObjects.elementAt(i);
			// The clip changes only when the parent differs from the previous object's, so
			// consecutive siblings share one setClip.
			if (pass == 4 && widget.parent != group) {
				// Clip to the rect of the object's group.
				if ((group = widget.parent) == null) {
					g.setClip(clipX, clipY, clipW, clipH);
				} else {
					group.getScreenBounds(Widget.clipBounds);
					g.setClip(Widget.clipBounds.x, Widget.clipBounds.y,
							Widget.clipBounds.width, Widget.clipBounds.height);
				}
			}
			// -1 means no script handler. In pass 4 the widget then paints itself natively; other
			// passes skip it.
			if (widget.attributes[handlerIndex] != -1) {
				// The widget's attributes get a temporary handle that is released once the call
				// returns, unless it is still in use.
				singleArg[0] = ScriptVm.allocateIn(runtime, widget.attributes);
				runtime.callFunction(widget.attributes[handlerIndex], singleArg);
				runtime.releaseIfUnused(singleArg[0]);
			} else if (pass == 4) {
				widget.paint(Renderer.getInstance().graphics);
			}
		}
		if (pass == 4) {
			g.setClip(clipX, clipY, clipW, clipH);
		}
		// Clearing the list ties each preparePass to exactly one runPass.
		passObjects = null;
	}

	public final void registerObject(Widget widget) {
		if (widget != null) {
			objectsById.put(new Integer(widget.getId()), widget);
		}
	}

	public final void removeObject(Widget widget) {
		// Slot 33 is also the pass 5 handler. It is zeroed before the call, so a nested removal of
		// the same widget does not call it again.
		int handler = widget.getAttribute(33);
		int value = ScriptVm.allocateIn(runtime, widget.attributes);
		// Runs the handler only when both the handler and the handle are non-zero.
		if (handler != 0 && value != 0) {
			int[] ints = new int[1];
			ints[0] = value;
			widget.setAttribute(33, 0);
			runtime.callFunction(handler, ints);
		}
		runtime.releaseIfUnused(value);
		if (widget != null) {
			commands.removeElement(widget);
			objectsById.remove(new Integer(widget.getId()));
		}
	}

	public final Widget findObject(int value) {
		if (value != 0) {
			// The handle resolves to an int array whose second element is the widget id used as
			// the key. A value of 0 or an unresolved handle gives null.
			final int[] node = (int[]) runtime.dereference(value);
			if (node != null) {
				return (Widget) objectsById.get(new Integer(node[1]));
			}
		}
		return null;
	}

	// --- MAIN GAME LOOP DELEGATES ---
	public final void updateCommands() {
		if (commands == null || commands.size() <= 0) {
			return;
		}
		int first;
		if ((first = firstIndexFor(1)) != -1) {
			// Goes top down; each active command runs pass 1, ticks, and updates unless it reports
			// done.
			int i = commands.size() - 1;
			ItemCollector item;
			while (i >= first) {
				if ((item = (ItemCollector) commands.elementAt(i)).isActive()) {
					preparePass(item, 1);
					runPass(1);
					item.tick();
					if (!item.isDone()) {
						item.update();
					}
				}
				i--;
			}
		}
	}

	/**
	 * Offers every input of the main layer and then of the overlay to the
	 * active commands, top down, stopping at the first locked one. The
	 * overlay is cleared afterwards.
	 */
	public final void collectEvents() {
		if (commands == null || commands.size() <= 0) {
			return;
		}
		// Computed once and shared by the main layer and the overlay.
		int first = firstIndexFor(3);
		EventQueue mainLayer = Renderer.getInstance().mainLayer;
		if (first != -1) {
			int size = mainLayer.size();
			int count = commands.size();
			RawInput input = null;
			for (int k = 0; k < size; k++) {
				input = mainLayer.get(k);
				int i = count - 1;
				// Each input is offered top down. An active, locked command keeps the input from
				// every command below it.
				while (i >= first) {
					ItemCollector item;
					if ((item = (ItemCollector) commands.elementAt(i))
							.isActive()) {
						UiEvent event;
						if ((event = item.dispatch(input)) != null) {
							events.addElement(event);
						}
						if (item.isLocked()) {
							break;
						}
					} // end if
					i--;
				} // end while
			} // end for
		}
		// Events from the main layer are dispatched before the overlay is read, so the two form
		// separate batches.
		if (!events.isEmpty()) {
			runPass(3);
		}
		EventQueue overlay;
		if ((overlay = Renderer.getInstance().overlay).size() > 0
				&& first != -1) {
			int size = overlay.size();
			int count = commands.size();
			RawInput input = null;
			for (int k = 0; k < size; k++) {
				input = overlay.get(k);
				int j = count - 1;
				while (j >= first) {
					ItemCollector item;
					if ((item = (ItemCollector) commands.elementAt(j))
							.isActive()) {
						UiEvent event;
						if ((event = item.dispatch(input)) != null) {
							events.addElement(event);
						}
						if (item.isLocked()) {
							break;
						}
					} // end if
					j--;
				} // end while
			} // end for
		}
		if (!events.isEmpty()) {
			runPass(3);
		}
		// The overlay is emptied every time, even when no command was offered its inputs; the main
		// layer is left as is.
		overlay.clear();
	}

	public final void signalCommands() {
		if (commands == null || commands.size() <= 0) {
			return;
		}
		int first;
		if ((first = firstIndexFor(2)) != -1) {
			int i = commands.size() - 1;
			// Every command gets pass 2, active or not, from the top down.
			while (i >= first) {
				preparePass((ItemCollector) commands.elementAt(i), 2);
				runPass(2);
				i--;
			}
		}
	}

	public final void paintCommands() {
		if (commands == null || commands.size() <= 0) {
			return;
		}
		int first;
		if ((first = firstIndexFor(4)) != -1) {
			ItemCollector item = null;
			int count = commands.size();
			// Goes bottom up, so upper commands paint over lower ones. Here update comes before
			// the pass runs, whereas pass 1 updates after it.
			int j = first;
			while (j < count) {
				item = (ItemCollector) commands.elementAt(j);
				if (item.isActive()) {
					preparePass(item, 4);
					if (!item.isDone()) {
						item.update();
					}
					runPass(4);
				} // end if
				j++;
			} // end while
		}
	}

	public final void clearCommands() {
		if (commands == null || commands.size() <= 0) {
			return;
		}
		int i;
		if ((i = firstIndexFor(5)) != -1) {
			ItemCollector command = null;
			// The loop ends only when removeNode takes element 0 out of commands.
			while (commands.size() > 0) {
				if ((command = (ItemCollector) commands
						.elementAt(0)) != null) {
					Renderer.getInstance().removeNode(this,
							command);
				}
			}
		}
	}

	

	// --- SIGNAL/EVENT PROCESSING ---
	public final void onSignal(NetMessage notification) {
		if (type == 2) {
			return;
		}
		if (!destroyed) {
			// Rewinds the message so the script reads it from the start. If the script marks it
			// handled, the commands are not signalled.
			notification.rewind();
			runtime.invoke(2);
			if (notification.handled) {
				return;
			}
			signalCommands();
		}
	}

	public final UiEvent nextEvent() {
		UiEvent event = null;
		// Returns the oldest event, or null when the queue is empty.
		if (events.size() > 0) {
			event = (UiEvent) events.elementAt(0);
			events.removeElementAt(0);
		}
		return event;
	}

	public final Widget getObjectAt(int value) {
		return null;

	}

	private void dispatchEvents() {
		UiEvent event = nextEvent();
		while (event != null) {
			// The listed codes select the event subtype to cast to; any other code is discarded.
			switch (event.code) {
				case 589824:
					handleTimer((TimerEvent) event);
					break;
				case 144:
				case 160:
				case 192:
				case 240:
					handleTouch((TouchEvent) event);
					break;
				case 2304:
				case 2560:
					handleAction((ActionEvent) event);
					break;
				case 9:
				case 11:
					handleKey((ScheduledEvent) event);
					break;
			}
			event = nextEvent();
		}
	}

	private void handleTimer(TimerEvent timer) {
		Widget target;
		int handler;
		// Slot 41 holds the timer handler. It receives a target handle, the code and a handle to
		// the other object, and both handles are released afterwards.
		if ((handler = (target = timer.target).attributes[41]) > 0) {
			int targetRef = ScriptVm.allocateIn(runtime,
					target.attributes);
			int otherRef = ScriptVm.allocateIn(runtime, timer.other);
			argBuffer[0] = targetRef;
			argBuffer[1] = timer.code;
			argBuffer[2] = otherRef;
			runtime.callFunction(handler, argBuffer);
			runtime.releaseIfUnused(targetRef);
			runtime.releaseIfUnused(otherRef);
		}
	}

	private void handleAction(ActionEvent action) {
		Widget target;
		int handler;
		// Slot 40 holds the action handler. It receives a target handle and the code.
		if ((handler = (target = action.target).attributes[40]) > 0) {
			final int targetRef = ScriptVm.allocateIn(runtime,
					target.attributes);
			argBuffer[0] = targetRef;
			argBuffer[1] = action.code;
			runtime.callFunction(handler, argBuffer);
			runtime.releaseIfUnused(targetRef);

		}
	}

	private void handleKey(ScheduledEvent key) {
		int dispatched = 0;
		Widget target;
		if ((target = key.target) != null) {
			// Slots 1 to 3 are set once and reused for every handler along the bubbling chain;
			// only slot 0 changes.
			argBuffer[1] = key.code;
			argBuffer[2] = key.keyIndex;
			argBuffer[3] = key.value;
			int handler;
			if ((handler = target.attributes[38]) > 0) {
				final int targetRef = ScriptVm.allocateIn(runtime,
						target.attributes);
				argBuffer[0] = targetRef;
				dispatched = runtime.callFunction(handler, argBuffer);
				runtime.releaseIfUnused(targetRef);
				// Slot 0 is zeroed after the release so that no stale handle stays in the shared
				// buffer.
				argBuffer[0] = 0;
			}
			if (dispatched == 0) {
				// Bubble up through the enclosing groups until one handles it.
				for (Widget group = target.parent; group != null && dispatched == 0; group = group.parent) {
					int groupHandler;
					if ((groupHandler = group.attributes[38]) > 0) {
						final int groupRef = ScriptVm.allocateIn(
								runtime, group.attributes);
						argBuffer[0] = groupRef;
						dispatched = runtime.callFunction(groupHandler,
								argBuffer);
						runtime.releaseIfUnused(groupRef);
						argBuffer[0] = 0;
					}
				}
			}
			// For an unhandled code 9, keyIndex 0 to 3 picks the neighbour id in slots 34 to 37.
			// For example, index 2 reads slot 36. Any other index moves nowhere.
			if (dispatched == 0 && argBuffer[1] == 9) {
				// Unhandled: move to the neighbour stored for the direction.
				Widget neighbour = null;
				switch (argBuffer[2]) {
					case 0:
						neighbour = Renderer.getInstance()
								.getNode(this,
										target.attributes[34]);
						break;
					case 1:
						neighbour = Renderer.getInstance()
								.getNode(this,
										target.attributes[35]);
						break;
					case 2:
						neighbour = Renderer.getInstance()
								.getNode(this,
										target.attributes[36]);
						break;
					case 3:
						neighbour = Renderer.getInstance()
								.getNode(this,
										target.attributes[37]);
						break;
				}
				if (neighbour != null) {
					neighbour.requestFocus();
				}
			}
		}

	}

	private void handleTouch(TouchEvent touch) {
		int dispatched = 0;
		Widget target;
		if ((target = touch.target) != null) {
			// Slots 2 and 3 carry the touch point; slot 39 holds the handler.
			argBuffer[1] = touch.code;
			argBuffer[2] = touch.point.x;
			argBuffer[3] = touch.point.y;
			int handler;
			if ((handler = target.attributes[39]) > 0) {
				final int targetRef = ScriptVm.allocateIn(runtime,
						target.attributes);
				argBuffer[0] = targetRef;
				dispatched = runtime.callFunction(handler, argBuffer);
				runtime.releaseIfUnused(targetRef);
				argBuffer[0] = 0;
			}
			if (dispatched == 0) {
				// Like handleKey, the touch is offered outward through enclosing groups until
				// one returns non-zero.
				for (Widget group = target.parent; group != null && dispatched == 0; group = group.parent) {
					int groupHandler;
					if ((groupHandler = group.attributes[39]) > 0) {
						final int groupRef = ScriptVm.allocateIn(
								runtime, group.attributes);

						argBuffer[0] = groupRef;
						dispatched = runtime.callFunction(groupHandler,
								argBuffer);
						runtime.releaseIfUnused(groupRef);
						argBuffer[0] = 0;
					}
				}
			}
		}

	}
}

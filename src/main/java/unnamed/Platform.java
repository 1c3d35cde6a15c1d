/*
 * Registry of loaded script instances keyed by Integer id, where order in items is stacking order
 * and the last entry is frontmost. openItem reserves an id and loads the item's bytes from rawData
 * or the cache, loading any imports first. If the bytes are missing, it records a pending load,
 * sets loadState to 1 and enqueues a request event. Bytes later passed to queueData are loaded by
 * the next update(), and stale pending loads are pruned. Once none remain, loadState returns to
 * -1, which lets update() run instances again, front to back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Platform {

	/**
	 * Keyed by Integer id; later entries are in front, as isFrontmost, update and paint rely on.
	 */
	public static OrderedMap items = new OrderedMap();

	/**
	 * -1 when no load is outstanding, 1 while waiting on pending bytes; update runs instances only
	 * at -1.
	 */
	public static byte loadState = -1;

	/**
	 * Name to PendingLoad for items whose bytes were not found locally.
	 */
	private static java.util.Hashtable pendingLoads = new java.util.Hashtable();

	/**
	 * Values stashed by putAndOpen, removed on first takeTempData.
	 */
	private static java.util.Hashtable tempData = new java.util.Hashtable();

	/**
	 * Inflated bytes for names in ClientInfo.knownNames, letting openItem skip the cache and
	 * inflation.
	 */
	private static java.util.Hashtable rawData = new java.util.Hashtable();

	private static SerialCounter idCounter = new SerialCounter();

	private static String currentTag = null;

	/**
	 * Raised when an added instance satisfies shouldCount(true); lowered on removal only if it is
	 * still enabled.
	 */
	public static int activeCount;

	/**
	 * Bytes handed over by queueData, drained by the next update.
	 */
	private static java.util.Hashtable pendingBytes = new java.util.Hashtable();

	/** Set by the canvas while paused; HUD objects below layer 100 take no input while it is non-zero. */
	public static int pauseTicks;

	/**
	 * First pass destroys everything except instances named currentTag and type-2 instances;
	 * second pass destroys and removes type-2 ones. Both walk the snapshot array, so removals do
	 * not disturb the loop.
	 */
	public static final void reset() {
		Object[] objects;
		if ((objects = items.values()) != null) {
			for (int i = 0; i < objects.length; i++) {
				ScriptInstance instance;
				if (!(instance = (ScriptInstance) objects[i]).name.equals(currentTag) && instance.type != 2) {
					instance.destroy();
				}
			}
			for (int i = 0; i < objects.length; i++) {
				ScriptInstance instance;
				if ((instance = (ScriptInstance) objects[i]).type == 2) {
					instance.destroy();
					items.remove(instance.groupId);
				}
			}
		}
		pendingLoads.clear();
		items.clear();
		activeCount = 0;
		rawData.clear();
		ScriptVm.clearRegistry();
	}

	public static final void setCurrentTag(String tag) {
		currentTag = tag;
	}

	/**
	 * Moves the last instance with this name to the end of items, making it frontmost, and
	 * re-applies its activeCount contribution.
	 */
	public static final void activate(String name) {
		ScriptInstance instance;
		if ((instance = findLastByName(name)) == null) {
			return;
		}
		removeById(instance.groupId);
		items.put(instance.groupId, instance);
		if (instance.shouldCount(true)) {
			activeCount++;
		}
	}

	/**
	 * True when no visible instance follows the given one, including when it is absent.
	 */
	public static final boolean isFrontmost(ScriptInstance instance) {
		int count = items.size();
		int seen = 0;
		for (int j = 0; j < count; j++) {
			ScriptInstance other;
			if ((other = (ScriptInstance) items.valueAt(j)) == instance) {
				seen = 1;
			} else if (seen != 0 && !other.hidden) {
				return false;
			}
		}
		return true;
	}

	public static final void removeById(Integer id) {
		ScriptInstance instance;
		// Expects id to be present in items.
		if ((instance = (ScriptInstance) items.get(id)).shouldCount(true)) {
			if (instance.enabled) {
				activeCount--;
			}
		}
		items.remove(id);
	}

	public static final void update() {
		// Arrived bytes become instances before anything runs this tick.
		flushQueue();
		if (loadState == 1) {
			pruneStale();
			return;
		}
		int count;
		if ((loadState != -1) || ((count = items.size()) == 0)) {
			return;
		}
		Object[] objects = items.values();
		for (int i = count - 1; i >= 0; i--) {
			ScriptInstance instance;
			if ((instance = (ScriptInstance) objects[i]).enabled) {
				switch (instance.type) {
				case 0:
					instance.update();
					break;
				case 1:
					instance.update();
					if (isFrontmost(instance)) {
						instance.handleInput();
						// A counted frontmost instance consumes input: key states and the main
						// layer are cleared so instances behind it see none, unless
						// ClientConfig.keepInput is set.
						if (instance.counted && !ClientConfig.keepInput) {
							KeyState.clearAll();
							Renderer.getInstance().mainLayer.clear();
						}
					}
					if (instance.destroyed) {
						instance.destroy();
					}
					break;
				}
			}
		}
		Renderer.getInstance().mainLayer.clear();
	}

	private static void pruneStale() {
		java.util.Enumeration keys = pendingLoads.keys();
		java.util.Hashtable kept = new java.util.Hashtable();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			PendingLoad pending = (PendingLoad) pendingLoads.get(name);
			// A load started at 10000 is kept while scaledTime is below 70000.
			if (Clock.scaledTime() - pending.startTime < 60000L) {
				kept.put(name, pending);
			}
		}
		pendingLoads = kept;
		resetStateIfIdle();
	}

	public static final Object takeTempData(String name) {
		return tempData.remove(name);
	}

	public static final int putAndOpen(String name, Object value) {
		if (value != null) {
			tempData.put(name, value);
		}
		return openItem(name, (byte) 1);
	}

	public static final ScriptInstance getById(int id) {
		return (ScriptInstance) items.get(new Integer(id));
	}

	public static final ScriptInstance findByName(String name) {
		Object[] objects = items.values();
		for (int i = 0; i < objects.length; i++) {
			if (((ScriptInstance) objects[i]).name.equals(name)) {
				return (ScriptInstance) objects[i];
			}
		}
		return null;
	}

	public static final ScriptInstance findLastByName(String name) {
		Object[] objects;
		for (int i = (objects = items.values()).length - 1; i >= 0; i--) {
			if (((ScriptInstance) objects[i]).name.equals(name)) {
				return (ScriptInstance) objects[i];
			}
		}
		return null;
	}

	public static final int openItem(String name, byte mode) {
		ScriptInstance instance = findByName(name);
		// Reserved first so a pending load and the later instance share one id.
		int id = idCounter.next();
		if (instance != null && instance.started) {
			instance.markDestroyed();
			instance.destroy();
		}
		// rawData holds inflated bytes; cache entries under name + ".etf" are compressed, hence
		// needsInflate.
		byte[] bytes = (byte[]) rawData.get(name);
		boolean needsInflate = false;
		if (bytes == null) {
			bytes = ClientConfig.cache.read(new StringBuffer().append(name).append(".etf").toString());
			needsInflate = true;
		}
		if (bytes == null) {
			pendingLoads.put(name, new PendingLoad(id, Clock.scaledTime()));
			ClientConfig.cache.delete(new StringBuffer().append(name).append(".etf").toString());
			// Only the first missing item switches loadState and enqueues request event 3; later
			// ones just join pendingLoads.
			if (loadState == -1) {
				loadState = 1;
				ScriptEventQueue.enqueue(3, ScriptVm.allocateIn(null, name), true);
			}
		} else {
			try {
				if (needsInflate) {
					bytes = Inflater.inflate(bytes);
				}
				// Inflate or load failures are ignored and the reserved id is still returned.
				switch (mode) {
				case 0:
					load(id, name, bytes, (byte) 0);
					break;
				case 1:
					load(id, name, bytes, (byte) 1);
					break;
				}
			} catch (Exception exception) {
			}
		}
		return id;
	}

	public static final void queueData(String name, byte[] data) {
		pendingBytes.put(name, data);
	}

	private static void finishLoad(String name, byte[] data) {
		try {
			PendingLoad pending;
			// Loads under the id reserved by openItem, then enqueues event 4 with it; a name
			// without a pending entry fails inside the try and is ignored.
			load((pending = (PendingLoad) pendingLoads.remove(name)).id, name, Inflater.inflate(data), (byte) 1);
			ScriptEventQueue.enqueue(4, pending.id, false);
		} catch (Exception exception) {
		}
		// Runs even after a failure, so loadState can fall back to -1.
		resetStateIfIdle();
	}

	private static void flushQueue() {
		if (pendingBytes.size() > 0) {
			java.util.Enumeration keys = pendingBytes.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				finishLoad(name, (byte[]) pendingBytes.get(name));
			}
			// Cleared after the walk rather than per key, leaving the enumeration undisturbed.
			pendingBytes.clear();
		}
	}

	private static void resetStateIfIdle() {
		if (pendingLoads.size() == 0) {
			loadState = -1;
			ScriptEventQueue.enqueue(2, 0, false);
		}
	}

	private static void load(int id, String name, byte[] data, byte mode) throws java.io.IOException {
		if (ClientInfo.knownNames.containsKey(name)) {
			rawData.put(name, data);
		}
		// Imports are put into items before this instance, so they sit behind it.
		loadBundle(data);
		ScriptInstance instance;
		(instance = new ScriptInstance(name, data, null, mode)).groupId = new Integer(id);
		// Entry 0 runs for modes 0 and 1 but not for imports loaded in mode 2.
		if (mode != 2) {
			instance.runtime.invoke(0);
		}
		items.put(instance.groupId, instance);
		if (instance.shouldCount(true)) {
			activeCount++;
		}
		if (mode == 1) {
			ScriptHost.notifyChanged(32);
		}
	}

	private static void loadBundle(byte[] data) throws java.io.IOException {
		ScriptVm vm;
		(vm = AppDisplay.vmFactory.create(null)).parseModule(data);
		// Each import not yet present is read from the cache and loaded in mode 2, which
		// recursively loads its own imports first.
		for (int j = 0; j < vm.importNames.length; j++) {
			String name;
			if (findByName(name = vm.importNames[j]) == null) {
				byte[] bytes = ClientConfig.cache.read(new StringBuffer().append(name).append(".etf").toString());
				load(idCounter.next(), name, Inflater.inflate(bytes), (byte) 2);
			}
		}
	}

	/**
	 * Removes the frontmost instance of that name at once, whereas stopByName only marks the first
	 * match destroyed.
	 */
	public static final void close(String name) {
		ScriptInstance instance;
		if ((instance = findLastByName(name)) != null) {
			if (instance.shouldCount(true)) {
				if (instance.enabled) {
					activeCount--;
				}
			}
			instance.destroy();
			items.remove(instance.groupId);
		}
	}

	public static final void dispatch(NetMessage message) {
		Object[] objects;
		if ((objects = items.values()) != null) {
			// Offers the message front to back, stopping at the first instance that sets handled.
			for (int i = objects.length - 1; i >= 0; i--) {
				((ScriptInstance) objects[i]).onSignal(message);
				if (message.handled) {
					return;
				}
			}
		}
	}

	public static final void paint(Graphics graphics) {
		int count;
		int i = (count = items.size()) - 1;
		Object[] objects = items.values();
		// Scans back from the front for the last visible type-1 instance, so anything behind it is
		// not painted; with none found, painting starts at index 0.
		for (ScriptInstance instance; i >= 0 && (instance = (ScriptInstance) objects[i]) != null && (instance.hidden || instance.type != 1); i--) {
		}
		if (i < 0) {
			i = 0;
		}
		while (i < count) {
			ScriptInstance other;
			// Type 1 draws itself, type 0 runs entry 4, other types are skipped.
			if ((other = (ScriptInstance) objects[i]).type == 1) {
				other.draw(graphics);
			} else if (other.type == 0) {
				other.runtime.invoke(4);
			}
			i++;
		}
	}

	public static final void closeOthers(ScriptInstance instance, int mode) {
		Object[] objects;
		if ((objects = items.values()) != null) {
			// In mode 1 the walk stops at the given instance, sparing it and everything behind it.
			for (int j = objects.length - 1; j >= 0; j--) {
				ScriptInstance other;
				if ((other = (ScriptInstance) objects[j]).type == 1) {
					if (mode != 1 || other != instance) {
						other.markDestroyed();
					} else {
						return;
					}
				}
			}
		}
	}

	public static final void closeById(int id) {
		ScriptInstance instance;
		if ((instance = (ScriptInstance) items.get(new Integer(id))) != null) {
			instance.markDestroyed();
		}
	}

	public static final void stopByName(String name) {
		ScriptInstance instance;
		if ((instance = findByName(name)) != null) {
			instance.markDestroyed();
		}
	}

	public static final boolean isLoaded(String name) {
		ScriptInstance instance;
		if ((instance = findByName(name)) != null && instance.name.equals(name) && !instance.destroyed) {
			return true;
		}
		// A pending load also counts as loaded.
		if (pendingLoads.containsKey(name)) {
			return true;
		}
		return false;
	}

	public static final boolean isIdle(boolean useCounter) {
		if (useCounter) {
			if (activeCount <= 0) {
				return true;
			}
			return false;
		}
		// Without the counter, any instance for which shouldCount(false) holds makes this false.
		Object[] objects;
		if ((objects = items.values()) != null) {
			for (int i = 0; i < objects.length; i++) {
				ScriptInstance instance;
				if ((instance = (ScriptInstance) objects[i]).shouldCount(useCounter)) {
					return false;
				}
			}
		}
		return true;
	}

	public static final OrderedMap getItems() {
		return items;
	}

	public static final boolean hasPlaying() {
		boolean found = false;
		int count = items.size();
		Object[] objects = items.values();
		// True once an enabled type-1 instance with queued commands is found.
		for (int j = count - 1; j >= 0; j--) {
			ScriptInstance instance;
			if ((instance = (ScriptInstance) objects[j]).type == 1) {
				if (instance.commands.size() > 0) {
					if (instance.enabled) {
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	public static final ScriptInstance findActive() {
		int count = items.size();
		Object[] objects = items.values();
		// Returns the frontmost type-1 instance, whether hidden or not.
		for (int i = count - 1; i >= 0; i--) {
			ScriptInstance instance;
			if ((instance = (ScriptInstance) objects[i]).type == 1) {
				return instance;
			}
		}
		return null;
	}

	public static final boolean isConnected() {
		return MessageSender.isConnected();
	}

	public static final int nextId() {
		// Draws from the same counter as openItem.
		return idCounter.next();
	}
}

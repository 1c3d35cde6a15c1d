/*
 * Keeps key-value pairs in insertion order, using parallel key and value lists by position plus
 * two Hashtables mapping each key to its value and to its list index. Because put first removes an
 * existing key, putting a key again moves it to the end. Every mutation drops the cached key and
 * value arrays, which keys() and values() rebuild lazily.
 */
package unnamed;

public final class OrderedMap implements Cache {

	private java.util.Hashtable valueByKey;

	private java.util.Hashtable indexByKey;

	private ObjectList keyList;

	private ObjectList valueList;

	private Object[] keysCache;

	private Object[] valuesCache;

	public OrderedMap() {
		this.valueByKey = new java.util.Hashtable();
		this.indexByKey = new java.util.Hashtable();
		this.keyList = new ObjectList(this, null);
		this.valueList = new ObjectList(this, null);
		this.keysCache = null;
		this.valuesCache = null;
	}

	public final synchronized void clear() {
		this.valueByKey.clear();
		this.indexByKey.clear();
		this.keyList.removeAllElements();
		this.valueList.removeAllElements();
		this.keysCache = null;
		this.valuesCache = null;
	}

	public final synchronized void put(Object key, Object value) {
		this.remove(key);
		this.keyList.addElement(key);
		this.valueList.addElement(value);
		// The entry was just appended, so its index is size - 1; a third key gets index 2.
		this.indexByKey.put(key, new Integer(this.keyList.size() - 1));
		this.valueByKey.put(key, value);
		this.keysCache = null;
		this.valuesCache = null;
	}

	public final synchronized void remove(Object key) {
		Integer index;
		if ((index = (Integer) indexByKey.get(key)) != null) {
			keyList.removeElementAt(index);
			valueList.removeElementAt(index);
			valueByKey.remove(key);
			indexByKey.remove(key);
			// Entries after the removed slot shift left by one, so their stored indexes are
			// rewritten; removing b from [a, b, c] reassigns c to index 1.
			for (int i = index; i < keyList.size(); i++) {
				indexByKey.put(keyList.elementAt(i), new Integer(i));
			}
		}
		keysCache = null;
		valuesCache = null;
	}

	public final Object keyAt(int index) {
		return keyList.elementAt(index);
	}

	public final Object valueAt(int index) {
		return valueList.elementAt(index);
	}

	public final int size() {
		return keyList.size();
	}

	public final Object get(Object key) {
		return valueByKey.get(key);
	}

	/**
	 * The same array object is returned until the next mutation, so every caller shares it.
	 */
	public final Object[] keys() {
		if (keysCache == null) {
			keysCache = keyList.toArray();
		}
		return keysCache;
	}

	public final Object[] values() {
		if (valuesCache == null) {
			valuesCache = valueList.toArray();
		}
		return valuesCache;
	}

	public final boolean containsValue(Object value) {
		return valueByKey.contains(value);
	}

	public final boolean containsKey(Object key) {
		return valueByKey.containsKey(key);
	}
}

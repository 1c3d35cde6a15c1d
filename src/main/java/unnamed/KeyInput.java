package unnamed;

/**
 * A key input: type is the event type (9 pressed, 10 released), keyIndex KeyState's index (0 to 3
 * are the directions) and value the second value (-1 from KeyState).
 */
public final class KeyInput extends RawInput {
	public int type;
	public int keyIndex;
	public int value;

	/**
	 * data1 and data2 are kept as keyIndex and value.
	 */
	public KeyInput(int type, int data1, int data2) {
		this.type = type;
		this.keyIndex = data1;
		this.value = data2;
	}
}

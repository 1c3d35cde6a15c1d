package unnamed;

/**
 * A key input: keyCode is the event type (9 pressed, 10 released), x the key index (KeyState's
 * index; 0 to 3 are the directions) and y the second value (-1 from KeyState).
 */
public final class KeyInput extends RawInput {
	public int keyCode;
	public int x;
	public int y;

	public KeyInput(int type, int data1, int data2) {
		this.keyCode = type;
		this.x = data1;
		this.y = data2;
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class DataStreams {

	/**
	 * A length of one byte when below 128, else two bytes with the top bit set, then that many
	 * 16-bit chars.
	 */
	public static final String readString(DataInputStream in) throws IOException {
		int len = in.readUnsignedByte();
		if (len >= 128) {
			// Long form: the first byte's low 7 bits are the high byte, so 0x81 0x02 gives 258,
			// and 32767 is the most.
			len = (len & 0x7F) << 8 | in.readUnsignedByte();
		}
		char[] chars = new char[len];
		for (int i = 0; i < len; i++) {
			chars[i] = in.readChar();
		}
		return new String(chars);
	}
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A typed message to or from the game server. On the wire, both ways, one frame is: int payload
 * length, short type, payload. In the payload a string is DataOutputStream.writeUTF, an int four
 * bytes big-endian, a byte array an int length and the bytes.
 */
public final class NetMessage {
	public int type;
	/** Set by the script that took the message; Platform.dispatch stops there. */
	public boolean handled;
	private ByteArrayOutputStream buffer;
	private DataOutputStream out;
	private byte[] payload;
	private DataInputStream in;

	/** An outgoing message; write its payload, then MessageSender.send it. */
	public NetMessage(int type) {
		this.type = type;
		buffer = new ByteArrayOutputStream();
		out = new DataOutputStream(buffer);
	}

	/**
	 * A message read from the wire has no buffer, so only messages made with the public
	 * constructor can be written or framed.
	 */
	private NetMessage(int type, byte[] payload) {
		this.type = type;
		this.payload = payload;
		in = new DataInputStream(new ByteArrayInputStream(payload));
	}

	/** Reads one frame; blocks until it has arrived. */
	public static final NetMessage read(DataInputStream stream) throws IOException {
		// length counts the payload only, not the six header bytes.
		int length = stream.readInt();
		// readShort sign-extends, so types above 32767 come back negative.
		int type = stream.readShort();
		byte[] payload = new byte[length];
		stream.readFully(payload);
		return new NetMessage(type, payload);
	}

	/** The whole frame of an outgoing message. */
	public final byte[] toBytes() throws IOException {
		byte[] data = buffer.toByteArray();
		// Six bytes for the int length and the short type.
		ByteArrayOutputStream frame = new ByteArrayOutputStream(data.length + 6);
		DataOutputStream stream = new DataOutputStream(frame);
		stream.writeInt(data.length);
		stream.writeShort(type);
		stream.write(data);
		return frame.toByteArray();
	}

	public final void write(String s) {
		try {
			out.writeUTF(s);
		} catch (IOException e) {
			// Wrapped so writers need no throws clause.
			throw new RuntimeException(e.toString());
		}
	}

	public final void writeInt(int v) {
		try {
			out.writeInt(v);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** Rewinds the payload, so each script that is offered the message reads it from the start. */
	public final void rewind() {
		in = new DataInputStream(new ByteArrayInputStream(payload));
	}

	public final String readString() {
		try {
			// Reading past the end of the payload comes out as a RuntimeException.
			return in.readUTF();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final short readShort() {
		try {
			return in.readShort();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final byte[] readBytes() {
		try {
			// The length prefix is an int, as in the frame header.
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return bytes;
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}
}

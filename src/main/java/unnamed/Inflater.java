/*
 * Decompresses zlib bytes held in memory into a new array, copying them through a 1024-byte
 * buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

public final class Inflater {

	/** Unpacks zlib-compressed bytes (the stored .etf files). */
	public static final byte[] inflate(byte[] data) throws IOException {
		InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
		// Four times the input size is only the starting capacity; the output buffer grows if the
		// data unpacks larger.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

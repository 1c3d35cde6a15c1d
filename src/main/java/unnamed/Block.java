package unnamed;

import java.io.IOException;

/**
 * One tagged block of a Layout file (see Layout): its four-character tag and the reader of its
 * payload.
 */
public interface Block {
	public String getName();

	/**
	 * Reads the block's payload; an IOException reports data it cannot read.
	 */
	public void parse(byte[] data) throws IOException;
}

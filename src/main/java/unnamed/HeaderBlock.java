/*
 * Holds the header fields of a "HEAD" block, filled from raw bytes by parse.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class HeaderBlock implements Block {

    public int version;
    public int offsetX;
    public int offsetY;
    public int flagBits;
    public int colorDepth;

    public final String getName()
    {
        return "HEAD";
    }

    public final void parse( byte[] data )
    throws IOException
    {
        // Reads 7 bytes big-endian: an unsigned byte, two signed shorts, then two unsigned bytes;
        // shorter data throws EOFException and extra bytes are ignored.
        DataInputStream dis = new DataInputStream( new ByteArrayInputStream( data ) );
        version    = dis.readByte() & 0xFF;
        offsetX    = dis.readShort();
        offsetY    = dis.readShort();
        flagBits   = dis.readByte() & 0xFF;
        colorDepth = dis.readByte() & 0xFF;
    }

}

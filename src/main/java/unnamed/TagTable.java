/*
 * Parses a block into a table that maps four-character tags to unsigned byte values: one count
 * byte, then, for each entry, four bytes read as chars and one value byte.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class TagTable implements Block
{
  public Hashtable table;
  
  public TagTable()
  {
    this.table = new Hashtable();
  }

    public final String getName()
    {
        return "CACT";
    }

  public final void parse(byte[] data) throws IOException
  {
    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
    this.table.clear();
    int count = stream.readByte() & 0xFF;
    for (int j = 0; j < count; ++j)
    {
      char[] tag = new char[4];
      for (int k = 0; k < tag.length; ++k)
        tag[k] = (char)(stream.readByte() & 0xFF);
      int value = stream.readByte() & 0xFF;
      // A repeated tag keeps its last value; data that ends early throws EOFException.
      this.table.put(new String(tag), new Integer(value));
    }
  }

}

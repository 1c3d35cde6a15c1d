/*
 * Looks up BorderPainter objects by integer id; unknown ids yield null.
 */
package unnamed;

import java.util.Hashtable;

public final class PainterRegistry
{
  public Hashtable painters;
  
  public final BorderPainter get(int id)
  {
    return (BorderPainter)this.painters.get(new Integer(id));
  }
}

package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Shared table of sprites; every value must be an AnimatedSprite or the casts below fail.
 */
public final class TaskRunner {
    public static Hashtable sprites = new Hashtable();

    /**
     * Enumeration order follows the hash table, so paint order between sprites is not fixed.
     */
    public static final void renderAll(Graphics graphics) {
        Enumeration enumeration = sprites.elements();
        while (enumeration.hasMoreElements()) {
            ((AnimatedSprite) enumeration.nextElement()).paint(graphics);
        }
    }

    public static final void updateAll() {
        Enumeration enumeration = sprites.elements();
        while (enumeration.hasMoreElements()) {
            ((AnimatedSprite) enumeration.nextElement()).advance();
        }
    }
}

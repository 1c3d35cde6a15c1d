/*
 * Holds a width and height as shorts, both zero by default.
 */
package unnamed;

public final class Size {
    public short width = 0;
    public short height = 0;

    public Size() {
        this.width = 0;
        this.height = 0;
    }

    public Size(final short width, final short height) {
        this.width = width;
        this.height = height;
    }
}

/*
 * Base type for objects that draw something for a given widget onto a Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 控件绘制器
public abstract class Painter {
    public abstract void paint(final Widget widget, final Graphics g);
}

/*
 * Collects draw operations during a frame and replays them in order. Each add method builds a new
 * DrawQueue object that serves as one operation, tags it with a kind (0 text, 1 animation, 2
 * sprite, 3 bitmap), and appends it to one of two static lists shared by every instance. flush
 * renders the immediate list and then the deferred list, so deferred operations land on top, and
 * it empties both lists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class DrawQueue {
	/**
	 * Static, so operations added through any instance are drawn by a flush called on any other
	 * instance.
	 */
	private static Vector ops;
	private static Vector deferredOps;
	/**
	 * Set by the add method that built the operation and switched on in render.
	 */
	public int kind;
	public Object payload;
	public int x;
	public int y;
	/**
	 * For kind 3 this field carries the bitmap frame index rather than a colour.
	 */
	public int color;

	/**
	 * Read only for text with useFont set, where it becomes the outline colour.
	 */
	public int outlineColor;
	public boolean useFont;
	public int anchor;

	public final void addText(final String text, final int x, final int y, final int color, final int outlineColor, final int anchor, final boolean useFont,
			final boolean deferred, final int flags) {
		final DrawQueue renderOp = new DrawQueue();
		// In render, useFont picks styled text with an outline; without it the text is drawn
		// plainly in color.
		renderOp.kind = 0;
		renderOp.payload = text;
		renderOp.x = x;
		renderOp.y = y;
		renderOp.color = color;
		renderOp.outlineColor = outlineColor;
		renderOp.anchor = anchor;
		renderOp.useFont = useFont;
		if (deferred) {
			deferredOps.addElement(renderOp);
		} else {
			ops.addElement(renderOp);
		}
	}

	public final void addImage(final Bitmap bitmap, final int frame, final int x, final int y, final int anchor, final boolean deferred) {
		final DrawQueue renderOp = new DrawQueue();
		renderOp.kind = 3;
		renderOp.payload = bitmap;
		renderOp.x = x;
		renderOp.y = y;
		// The frame is stored in color and read back as the frame argument in render case 3.
		renderOp.color = frame;
		renderOp.anchor = anchor;
		if (deferred) {
			deferredOps.addElement(renderOp);
		} else {
			ops.addElement(renderOp);
		}
	}

	public final void addAnimation(final Animation animation, final int x, final int y, final boolean deferred) {
		final DrawQueue renderOp = new DrawQueue();
		renderOp.kind = 1;
		renderOp.payload = animation;
		renderOp.x = x;
		renderOp.y = y;
		ops.addElement(renderOp);
	}

	public final void addSprite(final AnimatedSprite sprite, final int x, final int y, final boolean deferred) {
		final DrawQueue renderOp = new DrawQueue();
		renderOp.kind = 2;
		renderOp.payload = sprite;
		renderOp.x = x;
		renderOp.y = y;
		if (deferred) {
			deferredOps.addElement(renderOp);
		} else {
			ops.addElement(renderOp);
		}
	}

	/**
	 * For scrolling animations this method adds offsets to x and y in place. An operation is
	 * therefore rendered only once, and flush ensures this by emptying the lists after drawing.
	 */
	public final void render(final Graphics graphics) {
		switch (kind) {
			case 0:
				if (useFont) {
					DrawUtil.drawStyledText(graphics, (String) payload, x, y, color, outlineColor, anchor);
				} else {
					graphics.setColor(color);
					DrawUtil.drawText(graphics, (String) payload, x, y, anchor);
				}
				return;
			case 1:
				final Animation animation;
				if ((animation = (Animation) payload).scrolling) {
					// With stepX 2, xFactor 1, holdFrames 5, tailFrames 3 and stepY 4: frame 3
					// moves by (+6, -6). Frame 7 gives 7-5=2, which is below 3, so it holds at
					// (+10, -10). Frame 9 has one extra frame, so it ends at (+10, -14).
					if (animation.frame <= animation.holdFrames) {
						x += animation.stepX * animation.frame * animation.xFactor;
						y -= animation.stepX * animation.frame;
						animation.draw(graphics, x, y, animation.image, animation.anchor, Sprite.TRANS_NONE, 0, 0);
					} else if (animation.frame - animation.holdFrames < animation.tailFrames) {
						x += animation.stepX * animation.holdFrames * animation.xFactor;
						y -= animation.stepX * animation.holdFrames;
						animation.draw(graphics, x, y, animation.image, animation.anchor, Sprite.TRANS_NONE, 0, 0);
					} else {
						final int extraFrames = animation.frame - animation.holdFrames - animation.tailFrames;
						x += animation.stepX * animation.holdFrames * animation.xFactor;
						y = y - animation.stepX * animation.holdFrames - animation.stepY * extraFrames;
						animation.draw(graphics, x, y, animation.image, animation.anchor, Sprite.TRANS_NONE, 0, 0);
					}
					return;
				}
				// Passes the progress as a percentage, frame*100/duration, so duration must be
				// non-zero. For example, frame 5 of duration 20 gives 25.
				animation.draw(graphics, x, y, animation.image, animation.anchor, animation.direction,
						animation.frame * 100 / animation.duration, animation.frame - 1);
				return;
			case 2:
				((AnimatedSprite) payload).paintAt(graphics, x, y);
				return;
			case 3:
				((Bitmap) payload).draw(graphics, color, x, y, Sprite.TRANS_NONE, anchor);
				return;
			default:
		}
	}

	public final void flush(final Graphics g, final boolean flag1, final boolean flag2) {
		// The size is read before the loop, so an operation added while rendering is not drawn in
		// this pass and is then removed by removeAllElements.
		final int size = ops.size();
		for (int i = 0; i < size; ++i) {
			((DrawQueue) ops.elementAt(i)).render(g);
		}
		ops.removeAllElements();
		final int deferredSize = deferredOps.size();
		for (int j = 0; j < deferredSize; ++j) {
			((DrawQueue) deferredOps.elementAt(j)).render(g);
		}
		deferredOps.removeAllElements();
	}

	static {
		ops = new Vector();
		deferredOps = new Vector();
	}
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 精灵管理器
public final class SpriteManager {
	// 精灵
	private static Vector sprites = new Vector();
	/**
	 * Static, so every SpriteManager instance shares one sprite list.
	 */
	public static int timerHandler, pointerHandler, keyHandler;

	// 更新范围
	public final void updateRange(int start, int end) {
		// Iterates backwards because update() may remove sprites from the list; a forward scan
		// would skip the element that slides into a removed slot.
		int i = sprites.size() - 1;
		for (; i >= 0; i--) {
			ScreenObject object = (ScreenObject) sprites.elementAt(i);
			// params[0] selects the layer; the range is half-open, so start is included and end is
			// excluded.
			if (object.params[0] >= start && object.params[0] < end) {
				object.update();
				// If an update removed several sprites, clamp i so the next elementAt stays within
				// the shrunken list.
				if (i >= sprites.size())
					i = sprites.size() - 1;
			}
		}
	}

	// 绘制范围
	public final void drawRange(Graphics g, int start, int end) {
		// Draws in list order, which addSprite keeps sorted by ascending drawOrder, so lower
		// values are painted first and end up underneath.
		for (int i = 0; i < sprites.size(); i++) {
			ScreenObject object = (ScreenObject) sprites.elementAt(i);
			if (object.params[0] >= start && object.params[0] < end) {
				object.paint(g);
			}
		}
	}

	// 添加精灵
	public final void addSprite(ScreenObject object) {
		sprites.addElement(object);
		object.visible = true;
		int count = sprites.size();
		// Selection sort over the whole list on every add, O(n²); among equal drawOrder entries
		// the earliest keeps its place.
		for (int i = 0; i < count; i++) {
            ScreenObject item = (ScreenObject)sprites.elementAt(i);
            for (int j = i; j < count; j++) {
                ScreenObject other = (ScreenObject)sprites.elementAt(j);
                if (other.drawOrder < item.drawOrder) {
                    item = other;
                }
            }
            int itemIndex;
            // indexOf finds the first equal element, so a sprite added twice is moved only once.
            if ((itemIndex = sprites.indexOf(item)) > i) {
                sprites.removeElementAt(itemIndex);
                sprites.insertElementAt(item, i);
            }
        }
	}

	// 清理精灵
	public final void clearSprites() {
		sprites.removeAllElements();
	}

	// 移除精灵
	public final void removeSprite(ScreenObject object) {
		sprites.removeElement(object);
	}

	// 移除ID相同
	public final void removeSpritesById(int id) {
		for (int i = 0; i < sprites.size(); i++) {
			ScreenObject object = (ScreenObject) sprites.elementAt(i);
			// The element shifted into index i is checked next.
			if (object.objectId == id)
				sprites.removeElementAt(i--);
		}
	}

	// 查找精灵
	public final ScreenObject findSprite(int id) {
		for (int i = 0; i < sprites.size(); i++) {
			ScreenObject object = (ScreenObject) sprites.elementAt(i);
			if (object.objectId == id)
				return object;
		}
		// Returns null when no sprite has the id; callers must check.
		return null;
	}
}

package unnamed;

/**
 * A panel standing for an item: itemId names the item and value holds its count or amount.
 */
public final class ItemSprite extends Panel {

	public int itemId;
	public int value;

	public ItemSprite(int type, int itemId) {
		// itemId is also the panel's second argument. value starts at 0.
		super(type, itemId);
		this.itemId = itemId;
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusedPanel extends Tile {
    public FocusedPanel(int size) {
        super(33, size);
    }

    @Override
    public final void paintWhenActive(Graphics graphics, int worldX, int worldY) {
        // Paints only when this panel sits at the same tile coordinates as the current active
        // tile.
        if (GameState.activeTile != null && GameState.activeTile.tileX == this.tileX && GameState.activeTile.tileY == this.tileY) {
            super.paintWhenActive(graphics, worldX, worldY);
        }
    }

    @Override
    public final void detach() {
        super.detach();
        // Clears the focus owner only on the first tile that points here, then stops.
        for (int index = 0; index < TileRegistry.tiles.size(); index++) {
            Tile tile = (Tile) TileRegistry.tiles.elementAt(index);
            if (tile.focusOwner == this) {
                tile.setFocusOwner((FocusedPanel) null);
                return;
            }
        }
    }
}

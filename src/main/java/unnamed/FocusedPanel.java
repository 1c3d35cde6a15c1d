package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusedPanel extends Panel {
    public FocusedPanel(int size) {
        super(33, size);
    }

    @Override
    public final void paintIfActive(Graphics graphics, int worldX, int worldY) {
        // Paints only when this panel sits at the same tile coordinates as the current active
        // tile.
        if (AppState.current != null && AppState.current.tileX == this.tileX && AppState.current.tileY == this.tileY) {
            super.paintIfActive(graphics, worldX, worldY);
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        // Clears the focus owner only on the first tile that points here, then stops.
        for (int index = 0; index < ObjectRegistry.objects.size(); index++) {
            Panel tile = (Panel) ObjectRegistry.objects.elementAt(index);
            if (tile.focusOwner == this) {
                tile.setFocusOwner((FocusedPanel) null);
                return;
            }
        }
    }
}

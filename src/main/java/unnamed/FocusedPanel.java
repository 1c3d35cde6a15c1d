/*
 * Paints a Panel only while the current app state's tile matches the panel's tile. On dispose it
 * also clears the focus owner of a panel that points to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FocusedPanel extends Panel {
    public FocusedPanel(int id) {
        super(33, id);
    }

    @Override
    public final void paintIfActive(Graphics graphics, int worldX, int worldY) {
        // With no current state, nothing is painted.
        if (AppState.current != null && AppState.current.tileX == this.tileX && AppState.current.tileY == this.tileY) {
            super.paintIfActive(graphics, worldX, worldY);
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        // Clears the focus owner only on the first panel that points here, then stops.
        for (int index = 0; index < ObjectRegistry.objects.size(); index++) {
            // Every registry entry is cast to Panel, so the registry must hold only Panels when
            // this runs.
            Panel panel = (Panel) ObjectRegistry.objects.elementAt(index);
            if (panel.focusOwner == this) {
                panel.setFocusOwner(null);
                return;
            }
        }
    }
}

/*
 * Attaches named layer groups and effects to the layer slots of a Layout, so that painting a slot
 * also paints whatever was bound to it. One table maps each name to either a LayerGroup or an
 * Effect. Two arrays sized by the host's layerCount hold the slot contents and are created on
 * first use. Binding a name first removes what it held, which clears its slots. paint and
 * transform consult both arrays for one slot index. dispose unloads group resources and drops
 * every reference, after which the table cannot be used.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class LayerTable {
    private Layout host;
    private Layer[] layers;
    private Effect[] effects;
    private Hashtable entries = new Hashtable();

    /**
     * Registers itself as the host's layerTable, replacing any table set before.
     */
    public LayerTable(Layout host) {
        this.host = host;
        host.layerTable = this;
    }

    /**
     * Returns the group the name held before, or null when it held nothing or held an effect.
     */
    public final LayerGroup bind(String name, LayerGroup group) {
        LayerGroup previous = remove(name);
        if (this.layers == null) {
            this.layers = new Layer[this.host.layerCount];
        }
        int length = group.layerSets.length;
        String layerSet = this.host.layerSet;
        for (int i = 0; i < length; i++) {
            int index;
            // Only targets whose layer set matches the host's layer set are placed; layer ids
            // the host does not know are skipped but the name is still recorded.
            if (group.layerSets[i].equals(layerSet) && (index = this.host.indexOf(group.layerIds[i])) >= 0) {
                this.layers[index] = group.targets[i];
            }
        }
        this.entries.put(name, group);
        return previous;
    }

    public final LayerGroup bindEffect(String name, int layerId, Effect effect) {
        LayerGroup previous = remove(name);
        if (this.effects == null) {
            this.effects = new Effect[this.host.layerCount];
        }
        int index;
        // An unknown layer id leaves every slot untouched, but the name is still recorded, so a
        // later remove finds it.
        if ((index = this.host.indexOf(layerId)) >= 0) {
            this.effects[index] = effect;
        }
        this.entries.put(name, effect);
        return previous;
    }

    public final boolean contains(String name) {
        if (this.entries.get(name) != null) {
            return true;
        }
        return false;
    }

    public final LayerGroup remove(String name) {
        Object o;
        if ((o = this.entries.get(name)) == null) {
            return null;
        }
        // Only groups are returned; removing an effect returns null.
        if (o instanceof LayerGroup) {
            unbind((LayerGroup) o);
            this.entries.remove(name);
            return (LayerGroup) o;
        }
        unbindEffect((Effect) o);
        this.entries.remove(name);
        return null;
    }

    /**
     * The layer is drawn first and the effect after it at the same position, so the effect ends up
     * on top.
     */
    public final void paint(Graphics graphics, int frame, int index, int x, int y, boolean mirrored) {
        if (this.layers != null && this.layers[index] != null) {
            this.layers[index].draw(graphics, frame, x, y, mirrored);
        }
        if (this.effects != null && this.effects[index] != null) {
            this.effects[index].render(graphics, x, y, true);
        }
    }

    public final void transform(int action, int index, int[] rect) {
        if (this.layers != null && this.layers[index] != null) {
            this.layers[index].transform(action, rect);
        }
        if (this.effects != null && this.effects[index] != null) {
            this.effects[index].transform(rect);
        }
    }

    public final void dispose(ValueListener listener) {
        Enumeration enumeration = this.entries.keys();
        while (enumeration.hasMoreElements()) {
            Object o;
            if ((o = this.entries.get(enumeration.nextElement())) instanceof LayerGroup) {
                Resources.unload(listener, ((LayerGroup) o).name, false);
            }
        }
        this.host = null;
        this.layers = null;
        this.effects = null;
        this.entries = null;
    }

    /**
     * Hashtable order is not defined, so when two keys hold groups with the same name, either key
     * may be returned.
     */
    public final String findKey(String name) {
        Enumeration enumeration = this.entries.keys();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            Object o;
            if ((o = this.entries.get(key)) instanceof LayerGroup && name.equals(((LayerGroup) o).name)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Must see the same layer set as when bound, otherwise the slots it filled are not
     * cleared.
     */
    private void unbind(LayerGroup group) {
        int length = group.layerSets.length;
        String layerSet = this.host.layerSet;
        for (int i = 0; i < length; i++) {
            int index;
            if (group.layerSets[i].equals(layerSet) && (index = this.host.indexOf(group.layerIds[i])) >= 0) {
                this.layers[index] = null;
            }
        }
    }

    /**
     * Clears every slot holding this same effect object, compared by identity.
     */
    private void unbindEffect(Effect effect) {
        int length = this.effects.length;
        for (int i = 0; i < length; i++) {
            if (this.effects[i] == effect) {
                this.effects[i] = null;
            }
        }
    }
}

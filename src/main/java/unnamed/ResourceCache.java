/*
 * Keeps named sprite sheets, and the particle players built from them, in static tables shared by
 * every instance. `queueLoad` returns a ticket. If the sheet is loaded, a player goes straight to
 * `activeLoads`; otherwise a `ParamBlock` waits in `pendingLoads`. Each `update` tries `newPlayer`
 * for the waiting blocks, building the sheet from `ClientConfig.cache` bytes when they exist. It
 * then advances players and releases finished ones through `releaseLoad`, which unloads a sheet
 * once its count drops below 1.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ResourceCache {
    /**
     * Names queued for preload whose sheet is not built yet. Key and value are both the name.
     */
    public static Hashtable requestedNames;
    public static Hashtable loadedResources;
    public static Vector pendingLoads;
    public static Vector activeLoads;
    public static SerialCounter tickets;
    static {
        ResourceCache.requestedNames = new Hashtable();
        ResourceCache.loadedResources = new Hashtable();
        ResourceCache.pendingLoads = new Vector();
        ResourceCache.activeLoads = new Vector();
        ResourceCache.tickets = new SerialCounter();
    }
    
    /**
     * Each name is queued at most once until `newPlayer` builds it or `clearAll` resets the
     * tables.
     */
    public final void requestPreload(final String name) {
        Object loaded;
        if ((loaded = ResourceCache.loadedResources.get(name)) != null) {
            return;
        }
        Object queued;
        if ((queued = ResourceCache.requestedNames.get(name)) != null) {
            return;
        }
        ResourceCache.requestedNames.put(name, name);
        ClientConfig.cache.queue(name);
    }
    
    /**
     * Returns null while the cache holds no bytes for the name, which `update` treats as still
     * pending. Building a sheet moves its name from `requestedNames` to `loadedResources`.
     */
    public final ParticlePlayer newPlayer(final String name, final int actionRef) {
        SpriteSheet sheet;
        if ((sheet = (SpriteSheet)ResourceCache.loadedResources.get(name)) != null) {
            return sheet.acquireInstance(actionRef, null);
        }
        byte[] data;
        if ((data = ClientConfig.cache.read(name)) != null) {
            final SpriteSheet loaded = new SpriteSheet(name, data);
            ResourceCache.requestedNames.remove(name);
            ResourceCache.loadedResources.put(name, loaded);
            return loaded.acquireInstance(actionRef, null);
        }
        return null;
    }
    
    public final int queueLoad(final String name, final int actionRef, final int x, final int y) {
        // The ticket is issued even when loading is deferred. `releaseLoad` searches only
        // `activeLoads`, so releasing a still-pending ticket has no effect.
        final int ticket = ResourceCache.tickets.next();
        SpriteSheet sheet;
        if ((sheet = (SpriteSheet)ResourceCache.loadedResources.get(name)) != null) {
            final ParticlePlayer player = sheet.acquireInstance(actionRef, null);
            player.ticket = ticket;
            player.setOffset(x, y);
            // New entries go to index 0, so the last index of each vector holds the
            // earliest-inserted one.
            ResourceCache.activeLoads.insertElementAt(player, 0);
        }
        else {
            ResourceCache.pendingLoads.insertElementAt(new ParamBlock(this, name, actionRef, x, y, ticket), 0);
        }
        return ticket;
    }
    
    /**
     * Releases only the first player found with that ticket, searching from the newest. When its
     * sheet has no references left, the sheet is unloaded and dropped from the cache.
     */
    public final void releaseLoad(final int ticket) {
        // The scan starts at the last index, which holds the earliest-inserted player, and stops
        // at the first ticket match.
        int i = ResourceCache.activeLoads.size() - 1;
        ParticlePlayer player = null;
        while (i > -1) {
            if ((player = (ParticlePlayer)ResourceCache.activeLoads.elementAt(i)).ticket == ticket) {
                player.sheet.release();
                if (player.sheet.activeCount < 1) {
                    Resources.unload(player.sheet, player.sheet.layoutName, true);
                    ResourceCache.loadedResources.remove(player.sheet.name);
                }
                ResourceCache.activeLoads.removeElementAt(i);
                break;
            }
            --i;
        }
    }
    
    /**
     * One frame: queued loads whose sheet is in the cache become players, every player steps on,
     * and a player whose play has come to its end is released.
     */
    public final void update() {
        // Walking downward lets `removeElementAt(i)` happen without shifting entries not yet
        // visited.
        for (int i = ResourceCache.pendingLoads.size() - 1; i >= 0; i--) {
            final ParamBlock block = (ParamBlock)ResourceCache.pendingLoads.elementAt(i);
            final ParticlePlayer player = this.newPlayer(block.name, block.actionRef);
            if (player != null) {
                player.ticket = block.ticket;
                player.setOffset(block.x, block.y);
                ResourceCache.pendingLoads.removeElementAt(i);
                ResourceCache.activeLoads.insertElementAt(player, 0);
            }
        }
        for (int i = ResourceCache.activeLoads.size() - 1; i >= 0; i--) {
            final ParticlePlayer player = (ParticlePlayer)ResourceCache.activeLoads.elementAt(i);
            player.advance();
            // With unique tickets, `releaseLoad` removes the entry at i, and the downward loop
            // carries on unaffected.
            if (player.finished) {
                this.releaseLoad(player.ticket);
            }
        }
    }

    /**
     * Paints every player at its place.
     */
    public final void paint(final Graphics g) {
        for (int i = ResourceCache.activeLoads.size() - 1; i >= 0; i--) {
            final ParticlePlayer player = (ParticlePlayer)ResourceCache.activeLoads.elementAt(i);
            player.paintAt(g, player.offsetX, player.offsetY);
        }
    }

    public final void clearAll() {
        // Drops every table without calling `release` or `Resources.unload` on the sheets. The
        // ticket counter keeps counting.
        ResourceCache.loadedResources.clear();
        ResourceCache.requestedNames.clear();
        ResourceCache.pendingLoads.removeAllElements();
        ResourceCache.activeLoads.removeAllElements();
    }
}

package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shared static caches: names already queued, decoded sheets, and players waiting or active.
 */
public final class ResourceCache {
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
     * Queues the name at most once. It is skipped if the sheet is already loaded or the name is
     * already queued.
     */
    public final void requestPreload(final String s) {
        Object value;
        if ((value = ResourceCache.loadedResources.get(s)) != null) {
            return;
        }
        Object value2;
        if ((value2 = ResourceCache.requestedNames.get(s)) != null) {
            return;
        }
        ResourceCache.requestedNames.put(s, s);
        ClientConfig.cache.queue(s);
    }
    
    /**
     * Returns null until the streamed bytes are available. On first success the sheet is cached
     * and the name is cleared from the pending set.
     */
    public final ParticlePlayer getResource(final String s, final int actionRef) {
        SpriteSheet spriteSheet;
        if ((spriteSheet = (SpriteSheet)ResourceCache.loadedResources.get(s)) != null) {
            return spriteSheet.acquireInstance(actionRef, null);
        }
        byte[] array;
        if ((array = ClientConfig.cache.read(s)) != null) {
            final SpriteSheet spriteSheet2 = new SpriteSheet(s, array);
            ResourceCache.requestedNames.remove(s);
            ResourceCache.loadedResources.put(s, spriteSheet2);
            return spriteSheet2.acquireInstance(actionRef, null);
        }
        return null;
    }
    
    /**
     * Always returns a new ticket id. A cached sheet starts a player right away; otherwise a
     * request is queued under that id.
     */
    public final int queueLoad(final String s, final int actionRef, final int n, final int n2) {
        final int next = ResourceCache.tickets.next();
        SpriteSheet spriteSheet;
        if ((spriteSheet = (SpriteSheet)ResourceCache.loadedResources.get(s)) != null) {
            final ParticlePlayer particlePlayer = spriteSheet.acquireInstance(actionRef, null);
            particlePlayer.ticket = next;
            particlePlayer.setOffset(n, n2);
            ResourceCache.activeLoads.insertElementAt(particlePlayer, 0);
        }
        else {
            final ParamBlock paramBlock = new ParamBlock(this, s, actionRef, n, n2, next);
            ResourceCache.pendingLoads.insertElementAt(paramBlock, 0);
        }
        return next;
    }
    
    /**
     * Releases only the first player found with that ticket, searching from the newest. When its
     * renderer has no references left, the sheet is unloaded and dropped from the cache.
     */
    public final void releaseLoad(final int n) {
        int n2 = ResourceCache.activeLoads.size() - 1;
        ParticlePlayer particlePlayer = null;
        while (n2 > -1) {
            if ((particlePlayer = (ParticlePlayer)ResourceCache.activeLoads.elementAt(n2)).ticket == n) {
                particlePlayer.sheet.release();
                if (particlePlayer.sheet.activeCount < 1) {
                    Resources.unload(particlePlayer.sheet, particlePlayer.sheet.layoutName, true);
                    ResourceCache.loadedResources.remove(particlePlayer.sheet.name);
                }
                ResourceCache.activeLoads.removeElementAt(n2);
                break;
            }
            --n2;
        }
    }
    
    /**
     * One frame: queued loads whose sheet is in the cache become players, every player steps on,
     * and a player whose play has come to its end is released.
     */
    public final void update() {
        for (int i = ResourceCache.pendingLoads.size() - 1; i >= 0; i--) {
            final ParamBlock block = (ParamBlock)ResourceCache.pendingLoads.elementAt(i);
            final ParticlePlayer player = this.getResource(block.name, block.actionRef);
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
        ResourceCache.loadedResources.clear();
        ResourceCache.requestedNames.clear();
        ResourceCache.pendingLoads.removeAllElements();
        ResourceCache.activeLoads.removeAllElements();
    }
}

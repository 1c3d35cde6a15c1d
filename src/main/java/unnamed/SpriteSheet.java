/*
 * Parses a binary sheet of particle spawner entries and hands out players built from them.
 * readFrom skips a header, reads a layout name and registers the sheet under it with Resources,
 * and a later onLoaded call stores the delivered Layout. It then reads a count and that many
 * ParticleSpawner records, each reading its own bytes. acquireInstance and release keep
 * activeCount as a running tally of players handed out, and createPathFor maps a path name's
 * suffix to a trajectory object.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SpriteSheet implements ValueListener {
    public String name;
    public String layoutName;
    public Layout layout;
    public Vector entries;
    private byte entryCount = 0;
    public int activeCount = 0;

    public SpriteSheet(String name, byte[] data) {
        this.entries = new Vector();
        this.name = name;

        try {
            // Parse errors are printed and swallowed, so a bad stream leaves the entries read so
            // far.
            this.readFrom(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readFrom(DataInputStream stream) throws IOException {
        // skip the header bytes
        stream.readFully(new byte[3], 0, 3);
        stream.readByte();
        this.layoutName = stream.readUTF();
        // The sheet registers under its layout name before any entry is read.
        Resources.register(this, this.layoutName);
        // The count is a signed byte, so values above 127 read as negative and then no entries are
        // read.
        this.entryCount = stream.readByte();

        for (int i = 0; i < this.entryCount; ++i) {
            ParticleSpawner spawner;
            (spawner = new ParticleSpawner(this)).readFrom(stream);
            this.entries.addElement(spawner);
        }
    }

    private Configurable createPath(String pathName) {
        if (pathName.endsWith("FirePath")) {
            return new FireTrajectory();
        } else if (pathName.endsWith("Helix2Path")) {
            return new Helix2Trajectory();
        } else if (pathName.endsWith("HelixPath")) {
            return new HelixTrajectory();
        } else if (pathName.endsWith("LinePath")) {
            return new Trajectory();
        } else if (pathName.endsWith("ParabolaPath")) {
            return new ParabolaTrajectory();
        } else if (pathName.endsWith("SinusoidPath")) {
            return new SpiralEmitter();
        } else if (pathName.endsWith("StayPath")) {
            return new StayTrajectory();
        }
        // A name matching no listed suffix gives null.
        return null;
    }

    public final ParticlePlayer acquireInstance(int index, boolean[] flags) {
        ParticleSpawner spawner = (ParticleSpawner) this.entries.elementAt(index);
        ++this.activeCount;
        // Each call raises activeCount, and release lowers it once per player.
        return new ParticlePlayer(this, spawner.spawnParticles(flags), spawner.originX, spawner.originY);
    }

    public final void onLoaded(String key, Object value) {
        this.layout = (Layout) value;
    }

    public final void release() {
        --this.activeCount;
    }

    public static final Configurable createPathFor(SpriteSheet sheet, String pathName) {
        return sheet.createPath(pathName);
    }
}

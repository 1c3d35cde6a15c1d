/*
 * Reads a list of particle groups from a stream and turns them into particles with randomized
 * counts, positions and path lengths. Each group emits several bursts spaced in time. The
 * particles are then sorted by startFrame so that ParticlePlayer can admit them in order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ParticleSpawner {
    public int originX;
    public int originY;
    public Vector bursts;
    private final SpriteSheet host;

    public ParticleSpawner(SpriteSheet host) {
        this.host = host;
        this.originX = -1;
        this.originY = -1;
        this.bursts = new Vector();
    }

    /**
     * Reads two shorts for the origin, then a signed byte count, then that many groups, each read
     * by ParticleGroup.
     */
    public final void readFrom(DataInputStream stream) throws IOException {
        this.originX = stream.readShort();
        this.originY = stream.readShort();
        byte count = stream.readByte();
        for (int i = 0; i < count; i++) {
            ParticleGroup group;
            (group = new ParticleGroup(this.host)).read(stream);
            this.bursts.addElement(group);
        }
    }

    /**
     * flags, when given, enables groups by index; the first disabled group also stops every group
     * after it.
     */
    public final Vector spawnParticles(boolean[] flags) {
        Vector particles = new Vector();
        LcgRandom random = new LcgRandom();
        for (int i = 0; i < this.bursts.size(); i++) {
            ParticleGroup group = (ParticleGroup) this.bursts.elementAt(i);
            if (flags != null && !flags[i]) break;
            for (int burst = 0; burst < group.burstCount; burst++) {
                int count = group.count;
                if (group.countJitter > 0) {
                    // Each jitter adds an offset of nextBounded(2 * jitter) - jitter, and the same
                    // rule applies to count, x, y and steps.
                    count += random.nextBounded(group.countJitter * 2) - group.countJitter;
                }
                for (int p = 0; p < count; p++) {
                    Particle particle;
                    (particle = new Particle(this.host)).startFrame = group.startFrame + burst * group.spacing;
                    particle.imageIndex = group.imageIndex;
                    int x = group.x;
                    if (group.xJitter > 0) {
                        x += random.nextBounded(group.xJitter * 2) - group.xJitter;
                    }
                    int y = group.y;
                    if (group.yJitter > 0) {
                        y += random.nextBounded(group.yJitter * 2) - group.yJitter;
                    }
                    int steps = group.steps;
                    if (group.stepsJitter > 0) {
                        steps += random.nextBounded(group.stepsJitter * 2) - group.stepsJitter;
                    }
                    particle.positions = group.trajectory.computePath(x, y, steps, random);
                    particles.addElement(particle);
                }
            }
        }
        int size = particles.size();
        // Swaps whenever an earlier slot starts later, leaving the particles in ascending
        // startFrame order.
        for (int i = 0; i < size - 1; i++) {
            for (int j = i + 1; j < size; j++) {
                Particle first = (Particle) particles.elementAt(i);
                Particle second = (Particle) particles.elementAt(j);
                if (first.startFrame > second.startFrame) {
                    particles.setElementAt(first, j);
                    particles.setElementAt(second, i);
                }
            }
        }
        return particles;
    }
}

/*
 * Generates pseudo-random numbers with a 48-bit linear congruential step using the same
 * multiplier, addend and seed scrambling as `java.util.Random`. Without an argument, the seed
 * comes from `Clock.scaledTime()`. The methods that touch the seed are synchronized, so one
 * instance can be shared across threads.
 */
package unnamed;

public final class LcgRandom {
    private long seed;
    
    public LcgRandom() {
        this(Clock.scaledTime());
    }
    
    public LcgRandom(final long seed) {
        this.setSeed(seed);
    }
    
    public final synchronized void setSeed(final long seed) {
        this.seed = (seed ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL;
    }
    
    public final synchronized int next(final int n) {
        final long seed;
        this.seed = (seed = (this.seed * 25214903917L + 11L & 0xFFFFFFFFFFFFL));
        // Returns the top n bits of the 48-bit state. With n = 32 the cast reinterprets bit 31 as
        // the sign.
        return (int)(seed >>> 48 - n);
    }
    
    public final int nextInt() {
        return this.next(32);
    }
    
    public final int nextBounded(final int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        // For a power of two this keeps the high bits by scaling. With n = 8 it returns the top 3
        // of the 31 bits.
        if ((n & -n) == n) {
            return (int)(n * (long)this.next(31) >> 31);
        }
        int value;
        int bits;
        do {
            bits = this.next(31);
            value = bits % n;
        } while (bits - value + (n - 1) < 0);
        return value;
    }
}

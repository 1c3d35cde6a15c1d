package unnamed;

/**
 * Shell sort over packed (key, value) int pairs, ordered by key ascending.
 */
public abstract class ShellSorter {
    public final int[] gapSequence = { 1, 4, 10, 23, 57, 132, 301, 701, 1577,
            3548, 7983, 17961, 40412, 90927, 204585, 460316, 1035711, 2330349 };

    /**
     * n counts pairs, so the array needs 2*n ints. Values stay attached to their keys through
     * every move.
     */
    public final void sortPairs(final int[] array, final int n) {
        final int[] array2 = new int[2];
        int n2 = 7;
        int n3 = n;
        // Starts at the 8th gap or later and picks the largest gap that is at most n/9. Each lower
        // gap is then used in turn, ending at 1.
        while (n2 < 17 && this.gapSequence[n2] <= n3 / 9) {
            ++n2;
        }
        while (n2 >= 0) {
            final int n4 = this.gapSequence[n2];
            for (int i = n4; i < n3; ++i) {
                System.arraycopy(array, i << 1, array2, 0, 2);
                int n6;
                // The comparison uses subtraction, so keys far enough apart to overflow int will
                // compare wrongly.
                for (n6 = i - n4; n6 >= 0 && array[n6 << 1] - array2[0] > 0; n6 -= n4) {
                    System.arraycopy(array, n6 << 1, array, n6 + n4 << 1, 2);
                }
                System.arraycopy(array2, 0, array, n6 + n4 << 1, 2);
            }
            --n2;
        }
    }
}

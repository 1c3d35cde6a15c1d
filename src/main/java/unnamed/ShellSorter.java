/*
 * Sorts the first n pairs of a flat int array, stored as key then value, by ascending key. It uses
 * Shell sort and moves each pair as a unit. The array must hold at least 2n entries.
 */
package unnamed;

public abstract class ShellSorter {
    public final int[] gapSequence = { 1, 4, 10, 23, 57, 132, 301, 701, 1577,
            3548, 7983, 17961, 40412, 90927, 204585, 460316, 1035711, 2330349 };

    public final void sortPairs(final int[] array, final int n) {
        final int[] pair = new int[2];
        // Starts at gap index 7 and climbs while the next gap is at most n/9, capped at index 17.
        // For n = 10000, 701 ≤ 1111 moves to index 8, and 1577 stops it. Gaps of n or more just
        // skip their pass.
        int gapIndex = 7;
        int count = n;
        while (gapIndex < 17 && this.gapSequence[gapIndex] <= count / 9) {
            ++gapIndex;
        }
        while (gapIndex >= 0) {
            final int gap = this.gapSequence[gapIndex];
            for (int i = gap; i < count; ++i) {
                System.arraycopy(array, i << 1, pair, 0, 2);
                int j;
                // Shifts each larger-keyed pair one gap forward until the saved pair's slot is
                // found.
                for (j = i - gap; j >= 0 && array[j << 1] - pair[0] > 0; j -= gap) {
                    System.arraycopy(array, j << 1, array, j + gap << 1, 2);
                }
                System.arraycopy(pair, 0, array, j + gap << 1, 2);
            }
            --gapIndex;
        }
    }
}

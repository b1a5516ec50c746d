package unnamed;

/**
 * Comparison helpers for list sorting. Text compares ignore case; null text sorts first.
 */
public class SortComparators {

    public static int compareTextAsc(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }

    public static int compareTextDesc(String a, String b) {
        return compareTextAsc(b, a);
    }

    public static int compareNumberAsc(long a, long b) {
        return Long.compare(a, b);
    }

    public static int compareNumberDesc(long a, long b) {
        return Long.compare(b, a);
    }
}

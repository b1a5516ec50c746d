/*
 * Computes a prefixed log tag once at class load and returns it through a static getter.
 */
package unnamed;

public final class StorageNotLowTag {
    private static final String tag;

    static {
        String tagName = Logger2.tagWithPrefix("StorageNotLowTracker");
        tag = tagName;
    }

    public static final String getTag() {
        return tag;
    }
}

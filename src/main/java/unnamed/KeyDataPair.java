/*
 * Holds a CacheKey and an untyped data object together in two final public fields.
 */
package unnamed;

public final class KeyDataPair {
    public final CacheKey key;
    public final Object data;

    public KeyDataPair(CacheKey key, Object data) {
        this.key = key;
        this.data = data;
    }
}

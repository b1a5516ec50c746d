/*
 * Joins ValueSource and ValueProvider into one type that declares get() returning a V.
 */
package unnamed;

public interface ValueHolder<V> extends ValueSource<V>, ValueProvider<V> {
    V get();
}

/*
 * Live, remove-only view of a BackingMap's values: size, lookup, removal and clear go straight to
 * the map, so changes show both ways, while adding is rejected because a value alone carries no
 * key.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MapValuesView<V> extends BaseMutableCollection<V> {
    private final BackingMap<?, V> backing;

    public MapValuesView(BackingMap<?, V> backing) {
        ArgChecks.checkNotNull(backing, "backing");
        this.backing = backing;
    }
    @Override public int getSize() {
        return backing.size();
    }

    @Override public void clear() {
        backing.clear();
    }

    @Override public Iterator<V> iterator() {
        return backing.valuesIterator();
    }

    @Override public boolean contains(Object o) {
        return backing.containsValue(o);
    }

    @Override public boolean remove(Object o) {
        // Unchecked cast; removeValue receives whatever object is passed in.
        return backing.removeValue((V) o);
    }

    /**
     * The null check and the map's mutability check both run before the inherited implementation
     * takes over.
     */
    @Override public boolean removeAll(Collection<? extends Object> c) {
        ArgChecks.checkNotNull(c, "elements");
        backing.checkIsMutable();
        return super.removeAll(c);
    }

    @Override public boolean retainAll(Collection<? extends Object> c) {
        ArgChecks.checkNotNull(c, "elements");
        backing.checkIsMutable();
        return super.retainAll(c);
    }

    @Override public boolean isEmpty() {
        return backing.isEmpty();
    }

    @Override public boolean add(V e) {
        throw new UnsupportedOperationException();
    }

    @Override public boolean addAll(Collection<? extends V> c) {
        // A null collection fails the null check before the unsupported-operation error is thrown.
        ArgChecks.checkNotNull(c, "elements");
        throw new UnsupportedOperationException();
    }
}

package unnamed;

import java.util.Map;

/**
 * Base for Map.Entry types that supplies equals, hashCode and toString from the abstract getKey
 * and getValue, so subclasses compare equal to any Map.Entry with the same key and value.
 */
abstract class MapEntry<K, V> implements Map.Entry<K, V> {
    @Override
    public abstract K getKey();

    @Override
    public abstract V getValue();

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<?, ?> that = (Map.Entry<?, ?>) object;
        return EqualityUtils.areEqual(this.getKey(), that.getKey())
                && EqualityUtils.areEqual(this.getValue(), that.getValue());
    }

    @Override
    public int hashCode() {
        K k = getKey();
        V v = getValue();
        // XOR of the key and value hashes with null counted as 0, as Map.Entry's contract defines
        // it; hashes 5 and 3 give 6.
        return ((k == null) ? 0 : k.hashCode()) ^ ((v == null) ? 0 : v.hashCode());
    }

    @Override
    public String toString() {
        return getKey() + "=" + getValue();
    }
}

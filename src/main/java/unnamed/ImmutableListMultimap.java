/*
 * An immutable multimap from each key to an ImmutableList of values, held in an ImmutableMap
 * together with the total value count. Instances come from the Builder, which delegates to the
 * base builder. They can also come from fromEntries, which copies each collection, sorting it when
 * a comparator is given. Every empty result shares one instance.
 */
package unnamed;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

public class ImmutableListMultimap<K, V> extends ImmutableMultimap<K, V> implements ListMultimap<K, V> {

    public static final class Builder<K, V> extends ImmutableMultimap.Builder<K, V> {

        public ImmutableListMultimap<K, V> build() {
            // The cast requires buildMultimap to return an ImmutableListMultimap; any other type
            // throws ClassCastException.
            return (ImmutableListMultimap<K, V>) super.buildMultimap();
        }

        /**
         * A varargs form of putAll that returns this subclass builder, so chained calls keep the
         * list-multimap type.
         */
        public Builder<K, V> putValues(K key, V... values) {
            super.putAll(key, values);
            return this;
        }

        @Override
        public Builder<K, V> putAll(K key, Iterable<? extends V> values) {
            super.putAll(key, values);
            return this;
        }
    }


    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    /**
     * Keys whose collection is empty are dropped and add nothing to size. Example: entries a=[2,1]
     * and b=[] with an ascending comparator give {a=[1,2]} and size 2.
     */
    static <K, V> ImmutableListMultimap<K, V> fromEntries(Collection<? extends Map.Entry<? extends K, ? extends Collection<? extends V>>> entries, Comparator<? super V> valueComparator) {
        if (entries.isEmpty()) {
            return emptyMultimap();
        }

        ImmutableMap.Builder<K, ImmutableList<V>> builder = new ImmutableMap.Builder<>(entries.size());
        int size = 0;
        for (Map.Entry<? extends K, ? extends Collection<? extends V>> entry : entries) {
            K key = entry.getKey();

            Collection<? extends V> collection = entry.getValue();

            ImmutableList<V> list =
                    ((valueComparator == null)
                            ? ImmutableList.copyOf(collection)
                            : ImmutableList.sortedCopyOf(valueComparator, collection));
            if (!list.isEmpty()) {
                builder.put(key, list);
                size += list.size();
            }
        }

        return new ImmutableListMultimap<>(builder.build(), size);
    }

    ImmutableListMultimap(ImmutableMap<K, ImmutableList<V>> map, int size) {
        super(map, size);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> ImmutableListMultimap<K, V> emptyMultimap() {
        return (ImmutableListMultimap<K, V>) EmptyImmutableListMultimap.INSTANCE;
    }

    @Override
    public ImmutableList<V> get(K key) {
        ImmutableList<V> list = (ImmutableList<V>) map.get(key);
        // A missing key yields an empty list rather than null, so callers can iterate the result
        // directly.
        return (list == null) ? ImmutableList.of() : list;
    }
}

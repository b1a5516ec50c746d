/*
 * Mutable pair of two values of the same type, compared by value with null-safe equality on both
 * slots.
 */
package unnamed;

public class Pair2<T> {

    T first;
    T second;

    private static boolean objectsEqual(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    public void set(T name, T value){
        this.first = name;
        this.second = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2<?> other = (Pair2<?>) o;
        return objectsEqual(other.first, this.first) && objectsEqual(other.second, this.second);
    }

    @Override
    public int hashCode() {
        // XOR makes swapped pairs hash alike: (a, b) and (b, a) share a hash but are not equal.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}

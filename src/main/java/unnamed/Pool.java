/*
 * Pool contract: acquire an instance, release one back with a boolean result, or release several
 * from an array with a count.
 */
package unnamed;

interface Pool<T> {
    T acquire();

    boolean release(T instance);

    void releaseAll(T[] instances, int count);
}

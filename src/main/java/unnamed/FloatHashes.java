/*
 * Static helper giving a float the same hash as a boxed Float.
 */
package unnamed;

public final class FloatHashes extends NumberUtils {

    public static int hashFloat(float f) {
        return Float.valueOf(f).hashCode();
    }

}

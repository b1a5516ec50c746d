package unnamed;

/**
 * Null checks on arguments and expression values, as Kotlin-compiled code makes them: a null fails
 * at once with a NullPointerException naming the value.
 */
public class ArgChecks {

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}

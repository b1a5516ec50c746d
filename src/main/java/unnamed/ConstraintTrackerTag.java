/*
 * Exposes a single log tag, built once in the static initializer by prefixing a fixed name through
 * Logger2 and checked for null through ArgChecks.
 */
package unnamed;

public final class ConstraintTrackerTag {
    private static final String TAG;

    public static final String getTag() {
        return TAG;
    }

    static {
        String tag = Logger2.tagWithPrefix("BrdcstRcvrCnstrntTrckr");
        ArgChecks.checkNotNullExpressionValue(tag, "tagWithPrefix(\"BrdcstRcvrCnstrntTrckr\")");
        TAG = tag;
    }
}

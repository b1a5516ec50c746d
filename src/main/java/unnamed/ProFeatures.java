package unnamed;

/**
 * Pro status and remotely configured values. The remote config service can't be had, so every
 * value is its given default.
 */
public class ProFeatures {

    private static final ProFeatures instance = new ProFeatures();

    public static ProFeatures getInstance() {
        return instance;
    }

    /** The stored Pro flag (kmgJSgyY, written by BillingManager). */
    public static boolean isPro() {
        return Prefs.getBoolean("kmgJSgyY", false);
    }

    /** A remote number by key, or def when none was delivered. */
    public long getValue(String key, long def) {
        return def;
    }

    /** Remote document id for the downloader; empty by default, so the caller's default applies. */
    public static String getDocId() {
        return "";
    }
}

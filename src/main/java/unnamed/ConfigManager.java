package unnamed;

/** Remote ad settings; the remote config can't be had, so its defaults apply. */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** Whether interstitials may be shown only while online (default: no). */
    public boolean isShowOnlyOnline() {
        return false;
    }
}

/*
 * A process-wide map records the last ad kind for each placement id. Both methods synchronize on
 * the single shared instance.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Remembers, per placement id, which kind of ad it served last. */
public class AdTypeRegistry {
    private static final AdTypeRegistry instance = new AdTypeRegistry();
    private final Map<String, AdType> types = new HashMap<>();

    public static AdTypeRegistry getInstance() {
        return instance;
    }

    /**
     * An id that was never set reads as UNKNOWN, and so does a stored null.
     */
    public synchronized AdType getType(String adId) {
        AdType type = types.get(adId);
        return type == null ? AdType.UNKNOWN : type;
    }

    public synchronized void setType(String adId, AdType type) {
        types.put(adId, type);
    }
}

package unnamed;

import java.util.Map;

/** Reads values from extras maps. */
public class MapValueUtil {

    /** The value for key, or def when the map is null or has no non-null value for it. */
    public static String getString(Map<String, String> map, String key, String def) {
        if (map == null) {
            return def;
        }
        String value = map.get(key);
        return value == null ? def : value;
    }
}

package unnamed;

import java.util.Map;

/** Values read from a parsed media info map (see FfmpegAudioHelper.parseKeyValues). */
public class MapValueParser {
    /** The audio bitrate of the info map, or null. */
    public static String parse(Map map) {
        if (map == null) {
            return null;
        }
        Object value = map.get("wOwYbNVc");
        return value != null ? value.toString() : null;
    }
}

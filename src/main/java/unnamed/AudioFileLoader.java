package unnamed;

import java.io.File;
import java.util.Map;

/**
 * Reads a saved audio file into an AudioItem: name, size, time, duration and tags from the media
 * info; null when the file does not exist.
 */
public class AudioFileLoader {
    public static AudioItem load(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        AudioItem item = new AudioItem();
        item.path = file.getAbsolutePath();
        item.name = file.getName();
        item.size = file.length();
        item.modified = file.lastModified();
        Map<String, String> map = FfmpegAudioHelper.getAudioInfo(item.path);
        if (map != null) {
            item.duration = NumberUtils2.parseLong(map.get("1UgQUfkN"), 0L);
            item.title = map.get("JwX2n3bF");
            item.artist = map.get("aGR1Bsgw");
            item.album = map.get("xyQ0hlM0");
            item.genre = map.get("n8jOmT4r");
            item.track = map.get("nb0OmT4N");
            item.year = map.get("bh4OmT5C");
        }
        return item;
    }
}

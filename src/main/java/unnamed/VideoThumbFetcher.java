/*
 * Builds a Glide cache key from a thumbnail's path, duration and file modification time. A changed
 * file or duration therefore yields a new key, so a fresh thumbnail is loaded.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide signature of a video's (or folder's first file's) thumbnail: path, duration and the
 * file's modification time.
 */
public class VideoThumbFetcher implements Key {
    private final String key;

    public VideoThumbFetcher(String path, Context context, long duration) {
        // A null path becomes an empty file, whose lastModified is 0.
        File file = new File(path == null ? "" : path);
        this.key = path + "|" + duration + "|" + file.lastModified();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash code follow the key string alone.
        return o instanceof VideoThumbFetcher && key.equals(((VideoThumbFetcher) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}

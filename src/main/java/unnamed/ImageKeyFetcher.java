package unnamed;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide signature of a file's thumbnail: the path plus the file's size and modification time, so
 * a cached thumbnail is dropped when the file changes.
 */
public class ImageKeyFetcher implements Key {
    private final String key;

    public ImageKeyFetcher(String path, Context context) {
        File file = new File(path == null ? "" : path);
        this.key = path + "|" + file.length() + "|" + file.lastModified();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageKeyFetcher && key.equals(((ImageKeyFetcher) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}

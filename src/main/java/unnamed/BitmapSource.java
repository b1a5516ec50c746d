package unnamed;

import androidx.annotation.NonNull;

/**
 * Glide model for the cover picture embedded in an audio file (see CustomGlideModule, which
 * registers BitmapLoaderFactory for it). Two sources are equal when they name the same path.
 */
public class BitmapSource {

    public final String path;

    public BitmapSource(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BitmapSource)) {
            return false;
        }
        BitmapSource other = (BitmapSource) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "BitmapSource{" + path + "}";
    }
}

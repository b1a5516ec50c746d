/*
 * Static helpers for ExoPlayer metadata entries; both getters return null for any entry, and
 * applyEntry leaves the builder unchanged.
 */
package unnamed;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;

public final class MetadataEntryUtils {
    public static byte[] getEntryData(Metadata.Entry entry){
        byte[] data = null;
        return data;
    }
    public static Format getEntryFormat(Metadata.Entry entry){
        Format format = null;
        return format;
    }
    public static void applyEntry(Metadata.Entry entry, MediaMetadata.Builder builder) {
    }
}

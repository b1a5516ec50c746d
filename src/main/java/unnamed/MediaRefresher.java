package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Drops the images Glide holds in memory, so covers shown after a file's cover changed are
 * loaded again (the disk entries are keyed by the refreshed cache stamp).
 */
public class MediaRefresher {

    /** Must run on the main thread. */
    public static void refresh(Context context) {
        Glide.get(context).clearMemory();
    }
}

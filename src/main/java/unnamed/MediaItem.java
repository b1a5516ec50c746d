package unnamed;

import android.net.Uri;

/**
 * One sound in the sound chooser (AudioActivity): a local audio file or a system ringtone.
 */
public class MediaItem {
    private final String path;
    private final String title;
    private final long duration;
    private final long date;
    private final Uri uri;
    private final String searchName;

    public MediaItem(String path, String title, long duration, long date, Uri uri, String searchName) {
        this.path = path;
        this.title = title;
        this.duration = duration;
        this.date = date;
        this.uri = uri;
        this.searchName = searchName;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    /** Length in milliseconds; 0 when unknown. */
    public long getDuration() {
        return duration;
    }

    /** Last change in milliseconds since the epoch; 0 when unknown. */
    public long getDate() {
        return date;
    }

    public Uri getUri() {
        return uri;
    }

    /** Title with blanks removed, used by the search box. */
    public String getSearchName() {
        return searchName;
    }
}

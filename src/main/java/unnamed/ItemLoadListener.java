package unnamed;

import java.util.List;

/**
 * Receives the sounds found by FileLoadTask / RemoteLoadTask on the main thread.
 */
public interface ItemLoadListener {
    /**
     * autoOpen is true when the sound the screen was opened with is in the list; it is then
     * the list's first item.
     */
    void onItemsLoaded(List<MediaItem> items, boolean autoOpen);
}

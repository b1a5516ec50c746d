/*
 * Loads the phone's built-in sounds off the main thread and turns each RingtoneManager cursor row
 * into a MediaItem. It hands the list and a found flag to the listener on the main thread. The
 * item whose resolved file path equals sourcePath is placed first, so the caller can both show the
 * current sound at the top and learn whether it is a system sound.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the phone's built-in sounds of one RingtoneManager type (1 ringtone, 2 notification,
 * 4 alarm), given as the Integer parameter.
 */
public class RemoteLoadTask extends AsyncTask<Integer, Void, List<MediaItem>> {
    private final Context context;
    private final String sourcePath;
    private final ItemLoadListener listener;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
     */
    private boolean found;

    public RemoteLoadTask(Context context, String sourcePath, ItemLoadListener listener) {
        // Keeps only the application context, so a task still running does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.sourcePath = sourcePath;
        this.listener = listener;
    }

    @Override
    protected List<MediaItem> doInBackground(Integer... params) {
        List<MediaItem> items = new ArrayList<>();
        try {
            RingtoneManager manager = new RingtoneManager(context);
            // With no parameter given, ringtones are loaded.
            manager.setType(params.length > 0 ? params[0] : RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = manager.getCursor();
            // A null cursor gives an empty list; cancelling stops the loop and keeps the rows read
            // so far.
            while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                Uri uri = manager.getRingtoneUri(cursor.getPosition());
                String path = UriPaths.getPath(context, uri, true);
                // When the URI has no file path, its string stands in as the path; the last field
                // is the title without whitespace, "" for a null title.
                MediaItem item = new MediaItem(path == null ? uri.toString() : path, title, 0, 0, uri,
                        title == null ? "" : title.replaceAll("\\s", ""));
                // Only the first matching item moves to index 0; later matches are appended.
                if (!found && path != null && path.equals(sourcePath)) {
                    found = true;
                    items.add(0, item);
                } else {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<MediaItem> items) {
        if (listener != null) {
            listener.onItemsLoaded(items, found);
        }
    }
}

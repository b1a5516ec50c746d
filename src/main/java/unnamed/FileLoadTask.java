/*
 * Queries audio rows newest first and skips rows whose path is empty or not a regular file. It
 * builds a MediaItem for each remaining row with a content URI from its id. The first row whose
 * path equals sourcePath goes to the front, and found reports that on the main thread.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the phone's audio files from the media store (files that exist on disk only). The
 * Integer parameter is the chooser's sound type and does not change what is listed.
 */
public class FileLoadTask extends AsyncTask<Integer, Void, List<MediaItem>> {
    private final Context context;
    private final String sourcePath;
    private final ItemLoadListener listener;
    private boolean found;

    public FileLoadTask(Context context, String sourcePath, ItemLoadListener listener) {
        // Only the application context is kept, so the task does not hold the calling screen.
        this.context = context.getApplicationContext();
        this.sourcePath = sourcePath;
        this.listener = listener;
    }

    @Override
    protected List<MediaItem> doInBackground(Integer... params) {
        List<MediaItem> items = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_MODIFIED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
            // Cancelling stops the loop, and the items collected so far are still returned.
            while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    continue;
                }
                String title = cursor.getString(2);
                if (TextUtils.isEmpty(title)) {
                    // A row with no title falls back to the file name.
                    title = new File(path).getName();
                }
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                // DATE_MODIFIED is in seconds and is stored in milliseconds. The last argument is
                // the title with whitespace removed, so "My Song" becomes "MySong".
                MediaItem item = new MediaItem(path, title, cursor.getLong(3), cursor.getLong(4) * 1000L, uri,
                        title.replaceAll("\\s", ""));
                // Only the first match is moved. found is read in onPostExecute, which runs after
                // doInBackground has finished.
                if (!found && path.equals(sourcePath)) {
                    found = true;
                    items.add(0, item);
                } else {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even after an exception. In that case the list holds the rows
            // read before the failure.
            FileNameUtils.closeQuietly(cursor);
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

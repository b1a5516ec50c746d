/*
 * An in-memory SQLite table stands in for MediaStore's audio rows under the "media" authority.
 * install registers the provider, then add fills one row per file the way a media scanner would,
 * with the duration read through Ffmpeg. query, delete and update treat a URI with more than three
 * path segments as one row, parse its last segment as the _id and AND it with any caller
 * selection. A table query is also limited by volume, which keeps addSystemRingtone rows apart
 * from the rest. db is set in onCreate, so add works only after setupContentProvider has run it.
 */
package com.torsavia.videotomp3.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The host's part that Robolectric lacks: a small MediaStore ("media" authority) over SQLite, holding
 * the audio rows a device would have for the files it is given. The app's own code queries, inserts
 * and updates it.
 */
public class HostMediaProvider extends ContentProvider {

    /**
     * Columns are declared without types, so SQLite keeps each value with the type it was put
     * with; the CREATE TABLE in onCreate adds them in this order after _id.
     */
    private static final String[] COLUMNS = {"_data", "title", "_display_name", "mime_type", "_size", "duration",
            "date_added", "date_modified", "artist", "album", "album_id", "artist_id", "bucket_id", "bucket_display_name",
            "width", "height", "is_ringtone", "is_notification", "is_alarm", "is_music", "is_pending", "relative_path",
            "volume_name", "composer", "year", "track", "genre", "title_key"};
    private SQLiteDatabase db;

    /** Registers the provider for the "media" authority and adds a row for each file. */
    public static HostMediaProvider install(File... audio) throws Exception {
        HostMediaProvider provider = Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        for (File file : audio) {
            provider.add(file);
        }
        return provider;
    }

    /** Adds the row the host's media scanner would make for an audio file (duration read with ffprobe). */
    public long add(File file) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        String name = file.getName();
        values.put("_display_name", name);
        // Only the last extension is cut: "song.live.mp3" gives "song.live", and a name without a
        // dot is kept whole.
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        // Locale.ROOT keeps the lower-casing the same whatever the default locale is.
        values.put("title_key", values.getAsString("title").toLowerCase(java.util.Locale.ROOT));
        values.put("mime_type", name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/x-wav" : "audio/*");
        values.put("_size", file.length());
        // Ffmpeg.duration gives seconds; the column holds rounded milliseconds, so 3.0004 s is
        // stored as 3000.
        values.put("duration", Math.round(Ffmpeg.duration(file) * 1000));
        // lastModified is in milliseconds and the columns take seconds; integer division
        // truncates, so 5999 ms becomes 5.
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("is_music", 1);
        values.put("bucket_display_name", file.getParentFile().getName());
        // Hashing the folder's absolute path gives every file in one folder the same bucket_id.
        values.put("bucket_id", file.getParentFile().getAbsolutePath().hashCode());
        return db.insert("audio", null, values);
    }

    /** Adds one of the phone's own ringtones (the "internal" volume, flagged is_ringtone). */
    public long addSystemRingtone(File file) throws Exception {
        long id = add(file);
        // The id is a long joined into the SQL, so it needs no quoting; add has already inserted
        // the row, so the UPDATE always finds it.
        db.execSQL("UPDATE audio SET volume_name = 'internal', is_ringtone = 1, is_music = 0 WHERE _id = " + id);
        return id;
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a database that lives only in memory, so each provider starts with an
        // empty table.
        db = SQLiteDatabase.create(null);
        StringBuilder sql = new StringBuilder("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : COLUMNS) {
            sql.append(", ").append(column);
        }
        db.execSQL(sql.append(")").toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        if (id != null) {
            // The caller's selection goes in parentheses so an OR inside it cannot get past the
            // _id test.
            selection = "_id = " + Long.parseLong(id) + (selection == null ? "" : " AND (" + selection + ")");
        } else {
            // a table query sees the rows of its volume only (internal: the phone's own sounds)
            String volume = uri.getPath().startsWith("/internal/") ? "volume_name = 'internal'"
                    : "volume_name IS NOT 'internal'";
            // add leaves volume_name null, and IS NOT also matches null, so those rows appear in
            // external table queries. Only rows marked 'internal' by addSystemRingtone appear
            // under /internal/.
            selection = volume + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/audio";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appending the new row id turns a table URI into an item URI, which query, update and
        // delete then resolve to that single row.
        long id = db.insert("audio", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        if (id != null) {
            selection = "_id = " + Long.parseLong(id) + (selection == null ? "" : " AND (" + selection + ")");
        }
        // Unlike query, delete adds no volume filter. A table URI with a null selection removes
        // every row.
        return db.delete("audio", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
        if (id != null) {
            selection = "_id = " + Long.parseLong(id) + (selection == null ? "" : " AND (" + selection + ")");
        }
        // As with delete, no volume filter applies, so a table-URI update can change rows on
        // either volume.
        return db.update("audio", values, selection, selectionArgs);
    }
}

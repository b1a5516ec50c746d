/*
 * Resolves a URI to a file-system path. getPath picks the route: a file URI (or one with no
 * scheme) gives its own path, and any other non-content scheme gives null. A content URI is either
 * decoded from its document id or looked up through queryData, which reads the DATA column of the
 * first row. A missing row, an empty value or any exception yields null.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Turns a file, media or document URI into a file path.
 */
public class UriPaths {

    /**
     * Returns the file path behind uri, or null when it has none. audio tells which media table a
     * bare document id belongs to: audio when true, video otherwise.
     */
    public static String getPath(Context context, Uri uri, boolean audio) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A URI with no scheme counts as a file URI, so a parsed bare path such as "/sdcard/a.mp3"
        // comes back unchanged.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String authority = uri.getAuthority();
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // The limit of 2 keeps later colons in the relative part:
                    // "primary:Music/a:b.mp3" gives the external storage root plus
                    // "/Music/a:b.mp3". Any other volume id returns null.
                    String[] split = docId.split(":", 2);
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + (split.length > 1 ? "/" + split[1] : "");
                    }
                    return null;
                }
                if ("com.android.providers.downloads.documents".equals(authority)) {
                    // A "raw:" id already holds the path after its four-character prefix:
                    // "raw:/storage/x.mp3" gives "/storage/x.mp3".
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    try {
                        // A numeric id becomes a row of the public downloads table; a non-numeric
                        // id throws NumberFormatException and returns null.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return queryData(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                if ("com.android.providers.media.documents".equals(authority)) {
                    String[] split = docId.split(":", 2);
                    Uri table;
                    if ("image".equals(split[0])) {
                        table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        // For an id without a type prefix, e.g. "42", split[0] is the id itself,
                        // and the audio flag picks the table.
                        table = audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                    String id = split.length > 1 ? split[1] : split[0];
                    return queryData(context, table, "_id=?", new String[]{id});
                }
            }
            // Other content URIs, and documents of other authorities, are queried directly.
            return queryData(context, uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Only DATA is requested, so column index 0 below is that column.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                return TextUtils.isEmpty(path) ? null : path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileNameUtils.closeQuietly(cursor);
        }
        return null;
    }
}

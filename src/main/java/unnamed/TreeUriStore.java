package unnamed;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

/** Remembers the storage tree the user granted write access to (ExternalStorageDialog). */
public class TreeUriStore {

    private static final String KEY = "granted_tree_uri";

    public static void save(Context context, Uri uri) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY, uri == null ? null : uri.toString()).apply();
    }
}

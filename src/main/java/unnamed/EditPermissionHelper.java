package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.Collections;

/**
 * Gets write access to a media file before it is rewritten in place. A file the app may write
 * (and every file before Android 11) passes at once; on Android 11+ a file the app does not own
 * needs the system write request (MediaStore.createWriteRequest), whose answer comes back through
 * the activity's onActivityResult and is handed to handleResult.
 */
public class EditPermissionHelper {

    public interface Callback {
        /** A text telling why the write request could not be shown. */
        void onMessage(String message);

        void onFailed();

        /** Write access is there: the file may be rewritten now. */
        void onSuccess();
    }

    private final String path;
    /** Media-store table of the file: 3 audio, other values the files table. */
    private final int mediaType;
    private final Callback callback;

    public EditPermissionHelper(String path, int mediaType, Callback callback) {
        this.path = path;
        this.mediaType = mediaType;
        this.callback = callback;
    }

    public void request(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < 30 || new File(path).canWrite()) {
            callback.onSuccess();
            return;
        }
        Uri uri = CacheDirs.getMediaUri(activity, path, mediaType);
        if (uri == null) {
            callback.onFailed();
            return;
        }
        try {
            PendingIntent request = MediaStore.createWriteRequest(activity.getContentResolver(), Collections.singletonList(uri));
            activity.startIntentSenderForResult(request.getIntentSender(), requestCode, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onMessage(String.valueOf(e.getMessage()));
            callback.onFailed();
        }
    }

    /** The answer to the write request started with requestCode. */
    public void handleResult(Activity activity, int resultCode, int requestCode) {
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }
}

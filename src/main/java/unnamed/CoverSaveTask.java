package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.torsavia.videotomp3.VideoLib;

import java.io.File;
import java.util.Collections;

/**
 * Writes a cover image into an mp3 (VideoLib.addMp3Thumbnail into a cache copy, which then
 * replaces the file). When Android 11+ refuses the write, the system write request is started
 * with request code 1001; its result comes back through onResult, which tries again once
 * granted. (The format page calls the same job ConvertTask.)
 */
public class CoverSaveTask {
    /** Outcome of a cover save, on the main thread. */
    public interface Callback {
        void onCoverSaved(String path);

        void onCoverFailed(String path);
    }

    public static final int REQUEST_WRITE = 1001;

    public final String path;
    /** Media-store table of the file for the write request (3 audio, other values files). */
    public final int mediaType;
    public final Callback callback;
    public String coverPath;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CoverSaveTask(String path, int mediaType, Callback callback) {
        this.path = path;
        this.mediaType = mediaType;
        this.callback = callback;
    }

    public void start(final Activity activity, final String coverPath) {
        this.coverPath = coverPath;
        final File source = new File(path);
        final File temp = new File(activity.getCacheDir(), "cover_" + source.getName());
        new Thread(() -> {
            temp.delete();
            int result = VideoLib.addMp3Thumbnail(path, temp.getAbsolutePath(), coverPath);
            boolean saved = false;
            boolean needsGrant = false;
            if (result == 0 && temp.length() > 0) {
                if (!source.canWrite() && Build.VERSION.SDK_INT >= 30) {
                    needsGrant = true;
                } else {
                    saved = FileNameUtils.copyFile(temp, source);
                }
            }
            temp.delete();
            final boolean ok = saved;
            final boolean grant = needsGrant;
            handler.post(() -> {
                if (grant && requestWriteAccess(activity)) {
                    return;
                }
                if (ok) {
                    callback.onCoverSaved(path);
                } else {
                    callback.onCoverFailed(path);
                }
            });
        }, "cover-save").start();
    }

    /** Starts the Android 11+ write request for the file; false when it cannot be asked. */
    private boolean requestWriteAccess(Activity activity) {
        if (Build.VERSION.SDK_INT < 30 || activity.isFinishing()) {
            return false;
        }
        Uri uri = CacheDirs.getMediaUri(activity, path, mediaType);
        if (uri == null) {
            return false;
        }
        try {
            PendingIntent request = MediaStore.createWriteRequest(activity.getContentResolver(), Collections.singletonList(uri));
            activity.startIntentSenderForResult(request.getIntentSender(), REQUEST_WRITE, null, 0, 0, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Result of the write request: tries again when granted, else reports the failure. */
    public void onResult(Activity activity, int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            start(activity, coverPath);
        } else {
            callback.onCoverFailed(path);
        }
    }
}

package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.torsavia.videotomp3.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes files with the File API and drops their media-store rows. Files the app may not delete
 * are reported through onPermissionRequired: from Android 11 the caller then asks for a
 * media-store delete request (requestDeleteAccess), before that for a document-tree grant
 * (requestStorageAccess); the answers come back through onDeleteAccessResult /
 * onStorageAccessResult. (Also known as DeleteTask.)
 */
public class FileDeleteTask {

    public interface Callback {
        void onPermissionRequired();

        void onStart();

        void onSuccess();

        void onFailed();
    }

    private final List<String> paths;
    /** Media-store table of the files: 3 audio, anything else the files table. */
    private final int mediaType;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> remaining = new ArrayList<>();
    private ExternalStorageDialog storageDialog;

    public FileDeleteTask(List<String> paths, int mediaType, Callback callback) {
        this.paths = new ArrayList<>(paths);
        this.mediaType = mediaType;
        this.callback = callback;
    }

    /** Deletes on a worker thread; notify false skips onStart. */
    public void start(final boolean notify) {
        if (notify) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Context context = MyApplication.getAppContext();
                remaining.clear();
                for (String path : paths) {
                    File file = new File(path);
                    if (file.exists() && !file.delete()) {
                        remaining.add(path);
                    } else {
                        removeFromMediaStore(context, path);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remaining.isEmpty()) {
                            callback.onSuccess();
                        } else {
                            callback.onPermissionRequired();
                        }
                    }
                });
            }
        }, "file-delete").start();
    }

    private void removeFromMediaStore(Context context, String path) {
        try {
            Uri table = mediaType == 3 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
            context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Android 11+: asks the system to let the user confirm deleting the files left. */
    public void requestDeleteAccess(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < 30) {
            callback.onFailed();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        for (String path : remaining) {
            Uri uri = CacheDirs.getMediaUri(activity, path, mediaType);
            if (uri != null) {
                uris.add(uri);
            }
        }
        if (uris.isEmpty()) {
            callback.onFailed();
            return;
        }
        try {
            PendingIntent pi = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
            activity.startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed();
        }
    }

    /** Result of requestDeleteAccess: the system deleted the files when resultCode is RESULT_OK. */
    public void onDeleteAccessResult(int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onFailed();
            return;
        }
        for (String path : remaining) {
            if (new File(path).exists()) {
                callback.onFailed();
                return;
            }
        }
        callback.onSuccess();
    }

    /** Before Android 11: asks the user for the document tree holding the files. */
    public void requestStorageAccess(ExternalStorageDialog.ActivityHolder holder, int requestCode) {
        storageDialog = new ExternalStorageDialog(new ExternalStorageDialog.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel2() {
                callback.onFailed();
            }

            @Override
            public void onError() {
            }
        }, remaining.isEmpty() ? null : remaining.get(0));
        storageDialog.showStorageDialog(holder, requestCode);
    }

    /** Result of requestStorageAccess: deletes the files left through the granted tree. */
    public void onStorageAccessResult(int resultCode, Intent data) {
        Uri tree = data == null ? null : data.getData();
        if (storageDialog != null && (resultCode != Activity.RESULT_OK || tree != null)) {
            storageDialog.onActivityResult(resultCode, data);
        }
        if (resultCode != Activity.RESULT_OK || tree == null) {
            callback.onFailed();
            return;
        }
        Context context = MyApplication.getAppContext();
        for (String path : remaining) {
            Uri document = DocumentTrees.findDocument(context, tree, path);
            boolean deleted = false;
            try {
                deleted = document != null && DocumentsContract.deleteDocument(context.getContentResolver(), document);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!deleted) {
                callback.onFailed();
                return;
            }
            removeFromMediaStore(context, path);
        }
        callback.onSuccess();
    }
}

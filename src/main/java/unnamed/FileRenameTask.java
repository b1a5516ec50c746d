/*
 * Renames one file on disk to a user-chosen base name, keeping its extension. show stores the name
 * in newName and calls rename, which tries File.renameTo; on success, finish removes the old
 * media-store row and scans the new path. When renameTo fails, the caller gets
 * onPermissionRequired and then runs either requestWriteAccess twice (request, then result) or
 * requestStorageAccess followed by onStorageAccessResult. All of these read newName, so show must
 * have run first.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.application.MyApplication;

import java.io.File;
import java.util.Collections;

import ringtone.maker.mp3.cutter.audio.R;

/**
 * Asks for a new name (the extension is kept) and renames the file in its folder. When the File
 * API may not rename it, onPermissionRequired lets the caller ask for access: from Android 11 a
 * media-store write request (requestWriteAccess), before that a document-tree grant
 * (requestStorageAccess). tag travels back in onRenamed. (Also known as RenameTask.)
 */
public class FileRenameTask {

    /**
     * onStart comes just before a rename attempt; onRenamed gets the old path, the new absolute
     * path and the constructor's tag; onFailed covers bad names, an existing target and refused or
     * failed access.
     */
    public interface Callback {
        void onPermissionRequired();

        void onFailed();

        void onStart();

        void onRenamed(String original, String newPath, Object tag);
    }

    private final String path;
    private final Object tag;
    /** Media-store table of the file: 3 audio, anything else the files table. */
    private final int mediaType;
    private final Callback callback;
    /**
     * Full new file name with extension, set by the OK button and read by every later rename and
     * access step.
     */
    private String newName;
    /**
     * Selects which half of requestWriteAccess the next call runs: false starts the system
     * request, true handles its result.
     */
    private boolean writeRequested;
    private ExternalStorageDialog storageDialog;

    public FileRenameTask(String path, Object tag, int mediaType, Callback callback) {
        this.path = path;
        this.tag = tag;
        this.mediaType = mediaType;
        this.callback = callback;
    }

    /** Shows the name dialog; OK with a new, non-empty name starts the rename. */
    public void show(Activity activity) {
        final File file = new File(path);
        // getExtension lower-cases, so "Song.MP3" renamed to "Tune" becomes "Tune.mp3".
        final String ext = FileNameUtils.getExtension(file.getName());
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(FileNameUtils.stripExtension(file.getName()));
        input.selectAll();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.n2)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        // A slash would move the file into another folder, so it is refused along
                        // with a blank name.
                        if (TextUtils.isEmpty(name) || name.contains("/")) {
                            callback.onFailed();
                            return;
                        }
                        newName = ext.isEmpty() ? name : name + "." + ext;
                        // The name is unchanged, so there is nothing to do and no callback; the
                        // dialog just closes.
                        if (newName.equals(file.getName())) {
                            return;
                        }
                        callback.onStart();
                        rename();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private String newPath() {
        // Same folder, only the last segment changes: "/m/a.mp3" with newName "b.mp3" gives
        // "/m/b.mp3".
        return new File(new File(path).getParentFile(), newName).getAbsolutePath();
    }

    private void rename() {
        File target = new File(newPath());
        // Never overwrites: an existing file of that name fails instead.
        if (target.exists()) {
            callback.onFailed();
            return;
        }
        if (new File(path).renameTo(target)) {
            finish();
        } else {
            // A false from renameTo is taken as missing write access, so the caller chooses which
            // access flow to run.
            callback.onPermissionRequired();
        }
    }

    private void finish() {
        Context context = MyApplication.getAppContext();
        String renamed = newPath();
        try {
            // The row for the old path goes from the audio table when mediaType is 3, otherwise
            // from the files table; a failure is only logged, so the scan and callback still
            // happen.
            Uri table = mediaType == 3 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
            context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
        RingtoneUtils.scanMediaFile(context, renamed);
        callback.onRenamed(path, renamed, tag);
    }

    /**
     * Android 11+ write access. The first call starts the system write request under
     * requestCode; the next call delivers its resultCode and renames through the media store
     * when it is RESULT_OK.
     */
    public void requestWriteAccess(Activity activity, int resultCode, int requestCode) {
        // First call: resultCode is ignored, and below API 30 or with no media-store row there is
        // no URI, so it fails at once.
        if (!writeRequested) {
            writeRequested = true;
            Uri uri = Build.VERSION.SDK_INT >= 30 ? CacheDirs.getMediaUri(activity, path, mediaType) : null;
            if (uri == null) {
                callback.onFailed();
                return;
            }
            try {
                PendingIntent pi = MediaStore.createWriteRequest(activity.getContentResolver(), Collections.singletonList(uri));
                // The answer reaches the activity's result handler under requestCode, which must
                // call this method again with its resultCode.
                activity.startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailed();
            }
            return;
        }
        writeRequested = false;
        if (resultCode != Activity.RESULT_OK) {
            callback.onFailed();
            return;
        }
        try {
            Uri uri = CacheDirs.getMediaUri(activity, path, mediaType);
            ContentValues values = new ContentValues();
            // With access granted, the media store renames by changing DISPLAY_NAME; success needs
            // at least one updated row and skips the row delete and scan of finish.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
            if (uri != null && activity.getContentResolver().update(uri, values, null, null) > 0) {
                callback.onRenamed(path, newPath(), tag);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onFailed();
    }

    /** Before Android 11: asks the user for the document tree holding the file. */
    public void requestStorageAccess(ExternalStorageDialog.ActivityHolder holder, int requestCode) {
        // Only a cancelled dialog reports failure here; success and errors are handled in
        // onStorageAccessResult.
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
        }, path);
        storageDialog.showStorageDialog(holder, requestCode);
    }

    /** Result of requestStorageAccess: renames through the granted tree. */
    public void onStorageAccessResult(int resultCode, Intent data) {
        Uri tree = data == null ? null : data.getData();
        // The dialog is given the result for a cancel or a real grant, but not for an OK that
        // carries no tree URI.
        if (storageDialog != null && (resultCode != Activity.RESULT_OK || tree != null)) {
            storageDialog.onActivityResult(resultCode, data);
        }
        if (resultCode != Activity.RESULT_OK || tree == null) {
            callback.onFailed();
            return;
        }
        Context context = MyApplication.getAppContext();
        try {
            // Finds the file's document under the granted tree and renames it; then finish updates
            // the media store as after a plain rename.
            Uri document = DocumentTrees.findDocument(context, tree, path);
            if (document != null && DocumentsContract.renameDocument(context.getContentResolver(), document, newName) != null) {
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onFailed();
    }
}

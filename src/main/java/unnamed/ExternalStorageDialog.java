/*
 * Asks the user to grant write access to an external storage tree and reports the outcome through
 * a Callback. showStorageDialog shows an alert whose text includes a root path derived from the
 * constructor argument, and its positive button launches the system document-tree picker under the
 * given request code. The host must forward the picker's result to onActivityResult, which stores
 * the chosen tree URI, takes persistable write permission on it and calls onSuccess, or else calls
 * onError. Cancelling the dialog, including through its negative button, ends in onCancel2.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.torsavia.videotomp3.application.MyApplication;

import ringtone.maker.mp3.cutter.audio.R;

public class ExternalStorageDialog {

    private Callback callback;
    private String rootPath = "";

    public ExternalStorageDialog(Callback callback, String rootPath) {
        this.callback = callback;
        // 提取出根路径，例如 /mnt/extSdCard
        this.rootPath = extractRootPath(rootPath);
    }

    /**
     * Keeps the text before the third slash, that is, the first two path levels. For
     * "/storage/sdcard1/Music/a.mp3" the slashes sit at indexes 0, 8 and 16, endIndex stops at 16
     * and the result is "/storage/sdcard1". A null path, or one with fewer than three slashes,
     * falls back to "/mnt/extSdCard".
     */
    private static String extractRootPath(String path) {
        if (path == null) {
            return "/mnt/extSdCard";
        } else {
            char[] chars = path.toCharArray();
            int length = chars.length;
            int slashCount = 0;
            int endIndex = 0;

            for (int index = 0; index < length; ++index) {
                char ch = chars[index];
                if (ch == '/' && ++slashCount == 3) {
                    break;
                }
                ++endIndex;
            }

            if (slashCount == 3) {
                return path.substring(0, endIndex);
            } else {
                return "/mnt/extSdCard";
            }
        }
    }

    /**
     * With RESULT_OK, data must be non-null and carry the picked tree URI. Taking a persistable
     * grant keeps write access after the app restarts.
     */
    public void onActivityResult(int resultCode, Intent data) {
        Uri uri;
        if (resultCode == Activity.RESULT_OK) {
            uri = data.getData();
            TreeUriStore.save(MyApplication.getInstance(), uri);
            MyApplication.getInstance().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.callback.onSuccess();
        } else {
            this.callback.onError();
        }

    }

    public void showStorageDialog(final ActivityHolder holder, final int requestCode) {
        AlertDialog dialog = (new AlertDialog.Builder(holder.getContext())).setView(R.layout.ec).setPositiveButton(R.string.p0,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Any failure to start the picker, such as no activity handling the action, is
                // reported as onError instead of propagating.
                try {
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    holder.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    ExternalStorageDialog.this.callback.onError();
                }

            }
        }).setNegativeButton(R.string.b0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel() rather than dismiss() sends the negative button through the
                // OnCancelListener below as well, so both paths report onCancel2.
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ExternalStorageDialog.this.callback.onCancel2();
            }
        }).show();
        // The lookup follows show(), because the dialog's custom view exists only once the dialog
        // is shown.
        TextView textView = dialog.findViewById(R.id.vk);
        // The string resource is formatted with rootPath and parsed as HTML, so markup in the
        // resource is rendered in the dialog text.
        textView.setText(Html.fromHtml(dialog.getContext().getString(R.string.nv, this.rootPath)));
    }

    public interface Callback {
        void onSuccess();

        void onCancel2();

        void onError();
    }

    public static class ActivityHolder {
        private final Activity activity;
        private final Fragment fragment;

        /**
         * The constructor leaves fragment null, so getContext and startActivityForResult both go
         * to the activity.
         */
        public ActivityHolder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        private Context getContext() {
            return this.fragment != null ? this.fragment.getContext() : this.activity;
        }

        private void startActivityForResult(Intent intent, int requestCode) {
            if (this.fragment != null) {
                this.fragment.startActivityForResult(intent, requestCode);
            } else if (this.activity != null) {
                this.activity.startActivityForResult(intent, requestCode);
            }

        }
    }
}

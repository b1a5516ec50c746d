package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks for write access to a storage volume (document-tree grant, ExternalStorageDialog) under
 * one request code and routes the activity result back to it; after a grant the listener's list
 * is refreshed.
 */
public class ActivityResultHelper implements ExternalStorageDialog.Callback {

    private final int requestCode;

    /** Receives the results routed to this helper by pages that set it. */
    public SaveResultHandler resultHandler;
    private final Activity activity;
    private final OutputListener listener;
    private final ExternalStorageDialog dialog;

    public ActivityResultHelper(int requestCode, Activity activity, OutputListener listener) {
        this.requestCode = requestCode;
        this.activity = activity;
        this.listener = listener;
        this.dialog = new ExternalStorageDialog(this, null);
    }

    public void show() {
        dialog.showStorageDialog(new ExternalStorageDialog.ActivityHolder(activity), requestCode);
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            dialog.onActivityResult(resultCode, data);
        }
    }

    @Override
    public void onSuccess() {
        listener.onRefresh();
    }

    @Override
    public void onCancel2() {
    }

    @Override
    public void onError() {
    }
}

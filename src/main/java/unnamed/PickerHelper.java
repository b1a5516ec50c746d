package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Lets the user pick a picture (for a cover) with the system picker and hands back a private copy
 * of it, so the caller may move or delete the file.
 */
public class PickerHelper {

    public interface Callback {
        /** name is the path of the copied picture. */
        void onPicked(String name);
    }

    private static final int REQUEST_PICK_IMAGE = 1101;

    private final Activity activity;
    private final Callback callback;

    public PickerHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Takes the picker's answer; other request codes are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        File copy = new File(activity.getCacheDir(), "cover_pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return;
            }
            FileNameUtils.writeStream(in, copy, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            FileNameUtils.closeQuietly(in);
        }
        if (callback != null) {
            callback.onPicked(copy.getAbsolutePath());
        }
    }
}

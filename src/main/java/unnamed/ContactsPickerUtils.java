package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system file chooser for one audio file.
 */
public class ContactsPickerUtils {

    /**
     * The picked file's URI comes back in the activity's onActivityResult under requestCode.
     */
    public static void openPicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package unnamed;

import android.content.Context;

/**
 * Whether the next system pick should go through the document picker (stored in Prefs).
 */
public class StoragePrefsUtils {
    private static final String KEY_DOCUMENT_PICKER = "useDocumentPicker";

    public static boolean isDocumentPickerEnabled(Context context) {
        return Prefs.getBoolean(KEY_DOCUMENT_PICKER, false);
    }

    public static void setDocumentPickerEnabled(Context context, boolean enabled) {
        Prefs.putBoolean(KEY_DOCUMENT_PICKER, enabled);
    }
}

package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Intents that let the user pick one media file of a MIME type from the system.
 */
public class IntentUtils {
    /**
     * useDocumentPicker opens the system document picker; otherwise the media store's pick
     * screen (video/* uses the video table, anything else the audio table).
     */
    public static Intent createPickIntent(Context context, String mimeType, boolean useDocumentPicker) {
        Intent intent;
        if (useDocumentPicker) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
        } else {
            intent = new Intent(Intent.ACTION_PICK, mimeType != null && mimeType.startsWith("video")
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(intent.getData(), mimeType);
        }
        return intent;
    }
}

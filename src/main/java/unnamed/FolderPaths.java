package unnamed;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Names and paths of the phone's ringtones, for the contact list and the sound chooser.
 */
public class FolderPaths {

    /**
     * Title of the phone's default ringtone; "" when it has none.
     */
    public static String getDefaultFolder(Context context) {
        Uri uri = RingtoneSettings.getDefaultUri(context, RingtoneManager.TYPE_RINGTONE);
        return uri == null ? "" : getFolderName(context, uri.toString());
    }

    /**
     * Title of the sound at a ringtone URI; "" when it cannot be read.
     */
    public static String getFolderName(Context context, String uri) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
            if (ringtone != null) {
                String title = ringtone.getTitle(context);
                return title == null ? "" : title;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * File path of the phone's current ringtone; null when it cannot be resolved.
     */
    public static String getCurrentFolder(Context context) {
        Uri uri = RingtoneSettings.getDefaultUri(context, RingtoneManager.TYPE_RINGTONE);
        return uri == null ? null : UriPaths.getPath(context, uri, true);
    }
}

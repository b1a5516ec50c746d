package unnamed;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The system sound slots the app can set. App types are 0 ringtone, 1 alarm, 2 notification and 3
 * a contact's ringtone; the system types are RingtoneManager's TYPE_RINGTONE (1), TYPE_ALARM (4)
 * and TYPE_NOTIFICATION (2).
 */
public class RingtoneSettings {
    private static final RingtoneSettings INSTANCE = new RingtoneSettings();

    public static RingtoneSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps, once, the sounds the phone had before the app changed any of them, so they can be
     * told apart from the app's own later on.
     */
    public void prepare(Context context) {
        if (Prefs.getBoolean("ringtone_defaults_saved", false)) {
            return;
        }
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        for (int type : types) {
            Uri uri = getDefaultUri(context, type);
            Prefs.putString("ringtone_default_" + type, uri == null ? "" : uri.toString());
        }
        Prefs.putBoolean("ringtone_defaults_saved", true);
    }

    /**
     * The sound now set for a system type (1, 2 or 4); null when there is none or it cannot be
     * read.
     */
    public static Uri getDefaultUri(Context context, int systemType) {
        try {
            return RingtoneManager.getActualDefaultRingtoneUri(context, systemType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * App type to system type: 1 alarm, 2 notification, anything else ringtone.
     */
    public int toSystemType(int type) {
        switch (type) {
            case 1:
                return RingtoneManager.TYPE_ALARM;
            case 2:
                return RingtoneManager.TYPE_NOTIFICATION;
            default:
                return RingtoneManager.TYPE_RINGTONE;
        }
    }

    /**
     * Records whether the sound of an app type is still the phone's own default one.
     */
    public static void setDefault(int type, boolean isDefault) {
        Prefs.putBoolean("ringtone_is_default_" + type, isDefault);
    }
}

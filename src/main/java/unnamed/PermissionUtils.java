package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission helpers. Request codes name what is asked: 1 storage, 2 contacts.
 */
public class PermissionUtils {

    /** The permission that lets the app read the audio files on this Android version. */
    public static String getStoragePermission() {
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    public static boolean isGranted(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when every result is granted (and there is at least one). */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions of a request code (1 storage, 2 contacts); the answer arrives in
     * the activity's onRequestPermissionsResult under the same code. fromUser is kept for the
     * callers and changes nothing.
     */
    public static void request(Activity activity, int code, boolean fromUser) {
        String[] permissions;
        if (code == 2) {
            permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        } else {
            permissions = new String[]{getStoragePermission()};
        }
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /**
     * Explains that a permission was refused for good and offers the app's settings page.
     * listener (may be null) hears the cancel button; finishOnCancel is kept for the callers.
     */
    public static void openSettingsDialog(final Activity activity, DialogInterface.OnClickListener listener, boolean finishOnCancel, int code) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String what = code == 2 ? "contacts" : "storage";
        new AlertDialog.Builder(activity)
                .setMessage("The " + what + " permission is needed. Please allow it in the app settings.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }

    /**
     * Opens the system page where the user lets the app change system settings (needed to set a
     * ringtone on API 23+). newTask adds FLAG_ACTIVITY_NEW_TASK, also added when context is not an
     * Activity.
     */
    public static void requestWriteSettings(Context context, boolean newTask) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Static wrappers around Cursor.getNotificationUri and ActivityManager.isLowRamDevice that first
 * pass the argument to ArgChecks with a label.
 */
package unnamed;

import android.app.ActivityManager;
import android.database.Cursor;
import android.net.Uri;

public final class AndroidUtils {
  public static final AndroidUtils INSTANCE = new AndroidUtils();

  private AndroidUtils() {
  }

  public static final Uri getNotificationUri(Cursor cursor) {
    ArgChecks.checkNotNull(cursor, "cursor");

    // getNotificationUri can return null when no URI was set, which is why the result also goes
    // through ArgChecks.
    Uri uri = cursor.getNotificationUri();

    ArgChecks.checkNotNullExpressionValue(uri, "cursor.notificationUri");

    return uri;
  }

  public static final boolean isLowRamDevice(ActivityManager activityManager) {
    ArgChecks.checkNotNull(activityManager, "activityManager");

    return activityManager.isLowRamDevice();
  }
}

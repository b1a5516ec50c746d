/*
 * Shares a file straight to one named activity of another app with ACTION_SEND, first checking
 * that the app is installed and telling the user through a toast if it is not.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torsavia.videotomp3.ShareProvider;
import com.torsavia.videotomp3.application.MyApplication;

import java.io.File;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;

public class ShareHelper {
    /**
     * Scans the full installed-package list linearly for an exact package-name match.
     */
    private static boolean isPackageInstalled(String packageName) {
        final PackageManager packageManager = MyApplication.getAppContext().getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equals(packageName)) return true;
        }
        return false;
    }

    public static String getShareMessage(Context context) {
        String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        // Formats one string resource with another as its argument, then appends the store page
        // link for this app's own package.
        return String.format("%s%s", context.getString(R.string.om, context.getString(R.string.af)), url);
    }

    public static void shareFile(Context context, String path, String type, String appName, String pkgName, String className) {
        if (context == null) {
            return;
        }
        if (!isPackageInstalled(pkgName)) {
            ToastUtils.show(String.format(context.getString(R.string.ag), appName));
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type);
            // The promotional text is added only while the stored boolean flag is false.
            if (!Prefs.getBoolean("kmgJSgyY", false)) {
                intent.putExtra(Intent.EXTRA_TEXT, getShareMessage(context));
            }
            // The file is sent as a content URI obtained from ShareProvider rather than as a raw
            // path.
            intent.putExtra(Intent.EXTRA_STREAM, ShareProvider.getUriForFile(new File(path)));
            // NEW_TASK lets a non-Activity context start the activity; setFlags replaces any
            // earlier flags before the document flags are added.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.setComponent(new ComponentName(pkgName, className));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure while building or starting the intent is printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}

/*
 * Reports whether an app with a given package name is installed, through one shared instance that
 * asks the package manager for its info.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether another app is installed on the device. */
public class PackageChecker {

    private static final PackageChecker instance = new PackageChecker();

    public static PackageChecker getInstance() {
        return instance;
    }

    public boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Shows short toasts through the application context, resolving a resource id to its text first
 * and posting the toast itself to the main thread.
 */
package unnamed;

import android.widget.Toast;

import com.torsavia.videotomp3.application.MyApplication;

/** Short toasts from anywhere, on the main thread. */
public class ToastUtils {

    public static void show(int resId) {
        show(MyApplication.getAppContext().getString(resId));
    }

    public static void show(CharSequence text) {
        // Posting here lets background threads call this, since a Toast has to be created on a
        // Looper thread.
        MyApplication.getInstance().runOnMainThread(() -> Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show());
    }
}

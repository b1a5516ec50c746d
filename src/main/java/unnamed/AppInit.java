package unnamed;

import android.app.Activity;

/**
 * Home-screen start work: connects billing, which refreshes the stored Pro flag (kmgJSgyY) that
 * the home screen and editors read.
 */
public class AppInit {

    public static void initialize(Activity activity) {
        BillingManager.getInstance().init();
    }
}

package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torsavia.videotomp3.NewMainActivity;
import com.torsavia.videotomp3.PremiumActivity;

/** Window, launch and view helpers of the start chain (splash and home). */
public class UiUtils {

    /**
     * Full-screen splash window: drawn under a transparent status bar. Called before
     * super.onCreate, while the window can still take these flags.
     */
    public static void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * Opens the home screen. adReady (extra gbx6d11) tells it a start-page ad was loaded by the
     * splash; the last flag is kept for the callers and changes nothing.
     */
    public static void startMain(Activity activity, boolean adReady, boolean fromNotification) {
        Intent intent = new Intent(activity, NewMainActivity.class);
        intent.putExtra("gbx6d11", adReady);
        activity.startActivity(intent);
    }

    /**
     * The page shown over the home screen on a start with a ready splash ad: the ad itself is the
     * ad network's (none here), and the first time the Pro offer page ("IAP_1", once per install).
     */
    public static void showStartPage(boolean fromSplash, Activity activity) {
        String promo = IapPromo.getFirstPurchasePromo();
        if (!TextUtils.isEmpty(promo)) {
            PremiumActivity.start(activity, promo);
        }
    }

    /** Bottom margin in px (the splash animation keeps this distance from the bottom). */
    public static void applyMargin(View view, int px) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = px;
            view.setLayoutParams(lp);
        }
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }
}

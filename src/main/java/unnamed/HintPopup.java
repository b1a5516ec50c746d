/*
 * Builds a dark text bubble, measures it, and places it centred over the anchor just above its top
 * edge, with a toast as the fallback when the anchor has no window.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A short hint bubble above a view that closes by itself after two seconds. */
public class HintPopup {
    public static void show(View anchor, String text) {
        // A view without a window token cannot host a popup, so the text is shown as a toast
        // instead.
        if (anchor == null || anchor.getWindowToken() == null) {
            ToastUtils.show(text);
            return;
        }
        TextView view = new TextView(anchor.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        int pad = DisplayUtils.dpToPx(anchor.getContext(), 8);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setBackgroundColor(0xFF25252E);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Measuring with unspecified specs gives the bubble's natural size, which is needed to
        // centre it before it is shown.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // Example: an anchor at x 100 that is 200 wide and a bubble 80 wide give x = 100 + (200 -
        // 80) / 2 = 160, and y sits one bubble height plus one padding above the anchor's top.
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] + (anchor.getWidth() - view.getMeasuredWidth()) / 2, loc[1] - view.getMeasuredHeight() - pad);
        anchor.postDelayed(popup::dismiss, 2000);
    }
}

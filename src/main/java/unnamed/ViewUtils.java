package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** View helpers of the ad code. */
public class ViewUtils {

    /** Removes the view from its parent, if it has one. */
    public static void detach(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}

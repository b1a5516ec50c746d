package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.torsavia.videotomp3.application.MyApplication;

/**
 * Sizes a bottom spacer view to the navigation bar once the window reports its insets, and
 * remembers the height as MyApplication.navBarHeight (the number is the build's listener id).
 */
public class MarginInsetsListener implements OnApplyWindowInsetsListener {

    private final int id;

    public MarginInsetsListener(int id) {
        this.id = id;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int bottom = insets.getSystemWindowInsetBottom();
        if (bottom > 0) {
            MyApplication.getInstance().navBarHeight = bottom;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && lp.height != bottom) {
            lp.height = bottom;
            v.setLayoutParams(lp);
        }
        return insets;
    }
}

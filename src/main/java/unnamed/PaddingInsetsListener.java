package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.torsavia.videotomp3.application.MyApplication;

/**
 * Keeps a view below the status bar once the window reports its insets: the top inset becomes the
 * view's top margin and is remembered as MyApplication.statusBarHeight (the number is the build's
 * listener id).
 */
public class PaddingInsetsListener implements OnApplyWindowInsetsListener {

    private final int id;

    public PaddingInsetsListener(int id) {
        this.id = id;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int top = insets.getSystemWindowInsetTop();
        if (top > 0) {
            MyApplication.getInstance().statusBarHeight = top;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams && ((ViewGroup.MarginLayoutParams) lp).topMargin != top) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
            v.setLayoutParams(lp);
        }
        return insets;
    }
}

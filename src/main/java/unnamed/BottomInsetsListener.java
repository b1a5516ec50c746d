package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a bottom bar above the navigation bar: the bottom system inset becomes the view's bottom
 * padding (kind 1; the insets are passed on unchanged).
 */
public class BottomInsetsListener implements OnApplyWindowInsetsListener {
    private final View view;
    private final int kind;
    private final int basePadding;

    public BottomInsetsListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
        this.basePadding = view.getPaddingBottom();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        if (kind == 1) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    basePadding + insets.getSystemWindowInsetBottom());
        }
        return insets;
    }
}

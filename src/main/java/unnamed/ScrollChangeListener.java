/*
 * Fires a callback once a NestedScrollView has scrolled at least to targetY. Scroll events and a
 * separately posted fallback runnable race to finish the wait.
 */
package unnamed;

import androidx.core.widget.NestedScrollView;

/**
 * Waits until a scroll view reaches targetY, then removes itself and the fallback and runs the
 * callback.
 */
public class ScrollChangeListener implements NestedScrollView.OnScrollChangeListener {
    private final int targetY;
    private final NestedScrollView scrollView;
    private final Runnable[] fallbackHolder;
    private final Runnable callback;

    public ScrollChangeListener(int targetY, NestedScrollView scrollView, Runnable[] fallbackHolder, Runnable callback) {
        this.targetY = targetY;
        this.scrollView = scrollView;
        this.fallbackHolder = fallbackHolder;
        this.callback = callback;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollY >= targetY) {
            // The null cast picks the listener overload; removing it stops later scroll events
            // from posting the callback again.
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
            if (fallbackHolder[0] != null) {
                // The fallback is shared through a one-element array, so a runnable made after
                // this listener can still be cancelled here.
                scrollView.removeCallbacks(fallbackHolder[0]);
            }
            scrollView.post(callback);
        }
    }
}

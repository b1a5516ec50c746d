package unnamed;

import android.view.View;

/** Redraws a view on the next animation frame (type 1, the range seek bar's refresh task). */
public class RefreshRunnable implements Runnable {
    private final View view;
    private final int type;

    public RefreshRunnable(View view, int type) {
        this.view = view;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 1) {
            view.postInvalidateOnAnimation();
        }
    }
}

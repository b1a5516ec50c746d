package unnamed;

import android.animation.ValueAnimator;

import com.torsavia.videotomp3.utils.widget.LoadingView;

/**
 * Animator update listener that feeds the animated value into a view and redraws it; the number
 * picks the view: 2 is LoadingView's bar height factor.
 */
public class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final Object target;
    private final int type;

    public ViewUpdateListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (type == 2) {
            LoadingView view = (LoadingView) target;
            view.progress = (float) animation.getAnimatedValue();
            view.invalidate();
        }
    }
}

package unnamed;

import android.animation.ValueAnimator;

import com.torsavia.videotomp3.utils.widget.RippleSeekBar;

/**
 * Drives RippleSeekBar's thumb ripple: over the animation (0 to 1) the radius goes from -> to and
 * the alpha fromAlpha -> toAlpha, and the bar is redrawn.
 */
public class RippleAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    private final RippleSeekBar seekBar;
    private final float from;
    private final float to;
    private final int fromAlpha;
    private final int toAlpha;

    public RippleAnimationListener(RippleSeekBar seekBar, float from, float to, int fromAlpha, int toAlpha) {
        this.seekBar = seekBar;
        this.from = from;
        this.to = to;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        seekBar.rippleRadius = from + (to - from) * fraction;
        seekBar.rippleAlpha = (int) (fromAlpha + (toAlpha - fromAlpha) * fraction);
        seekBar.invalidate();
    }
}

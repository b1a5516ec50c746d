package unnamed;

import android.view.animation.Interpolator;

/**
 * One of a few fixed easing curves, picked by number: 1 decelerates (used for the floating
 * player's snap to the screen edge), 2 accelerates, anything else is linear.
 */
public class PresetInterpolator implements Interpolator {

    private final int preset;

    public PresetInterpolator(int preset) {
        this.preset = preset;
    }

    @Override
    public float getInterpolation(float input) {
        switch (preset) {
            case 1:
                return 1f - (1f - input) * (1f - input);
            case 2:
                return input * input;
            default:
                return input;
        }
    }
}

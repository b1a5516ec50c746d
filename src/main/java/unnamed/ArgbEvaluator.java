package unnamed;

import android.animation.TypeEvaluator;

/**
 * Interpolates between integer ARGB colors, blending the color channels in linear space.
 */
public class ArgbEvaluator implements TypeEvaluator<Integer> {
    /**
     * Keeps no state, so one shared instance serves all callers.
     */
    private static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return INSTANCE;
    }

    /**
     * This function returns the calculated in-between value for a color
     * interpolation.
     */
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        // Channels are scaled to 0..1, e.g. 0x80 gives 128 / 255, about 0.502.
        float startA = ((startValue >> 24) & 0xff) / 255.0f;
        float startR = ((startValue >> 16) & 0xff) / 255.0f;
        float startG = ((startValue >> 8) & 0xff) / 255.0f;
        float startB = (startValue & 0xff) / 255.0f;

        float endA = ((endValue >> 24) & 0xff) / 255.0f;
        float endR = ((endValue >> 16) & 0xff) / 255.0f;
        float endG = ((endValue >> 8) & 0xff) / 255.0f;
        float endB = (endValue & 0xff) / 255.0f;

        // convert from sRGB to linear
        startR = (float) Math.pow(startR, 2.2);
        startG = (float) Math.pow(startG, 2.2);
        startB = (float) Math.pow(startB, 2.2);

        endR = (float) Math.pow(endR, 2.2);
        endG = (float) Math.pow(endG, 2.2);
        endB = (float) Math.pow(endB, 2.2);

        // compute the interpolated color in linear space
        float a = startA + fraction * (endA - startA);
        float r = startR + fraction * (endR - startR);
        float g = startG + fraction * (endG - startG);
        float b = startB + fraction * (endB - startB);

        // convert back to sRGB in the [0..255] range (exponent is 1 / 2.2)
        a = a * 255.0f;
        // Example: halfway between black and white is linear 0.5, giving 0.5^(1/2.2), about 0.73,
        // which is 186, not 128.
        r = (float) Math.pow(r, 0.45454545454545453) * 255.0f;
        g = (float) Math.pow(g, 0.45454545454545453) * 255.0f;
        b = (float) Math.pow(b, 0.45454545454545453) * 255.0f;

        // Math.round on a float returns an int; an alpha of 128 or more sets the sign bit, which
        // is still a valid ARGB int.
        return Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
    }
}

package unnamed;

/**
 * One slider of a voice preset: its label, the value range its 0..100 positions map onto
 * (min may be above max, which runs the slider in reverse), the default value and the setter
 * that writes a value into the preset.
 */
public class EffectControl {
    public final int labelRes;
    public final float minValue;
    public final float maxValue;
    public final float defaultValue;
    public final ParamSetter setter;

    public EffectControl(int labelRes, float minValue, float maxValue, float defaultValue, ParamSetter setter) {
        this.labelRes = labelRes;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.setter = setter;
    }

    /** The 0..100 slider position of the default value. */
    public int defaultProgress() {
        if (maxValue == minValue) {
            return 0;
        }
        return Math.round((defaultValue - minValue) * 100f / (maxValue - minValue));
    }

    /** The value at a 0..100 slider position. */
    public float valueAt(int progress) {
        return (maxValue - minValue) * progress / 100.0f + minValue;
    }
}

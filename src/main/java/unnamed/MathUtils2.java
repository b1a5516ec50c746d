package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic helpers (BigDecimal based) for scale factors, widths and seconds.
 */
public class MathUtils2 {
    private static final int DEFAULT_SCALE = 6;

    private static BigDecimal dec(float v) {
        return new BigDecimal(Float.toString(v));
    }

    /** a / b rounded half-up to the given number of decimals. */
    public static float divide(float a, float b, int scale) {
        if (b == 0f) {
            return 0f;
        }
        return dec(a).divide(dec(b), scale, RoundingMode.HALF_UP).floatValue();
    }

    public static float divide(float a, float b) {
        return divide(a, b, DEFAULT_SCALE);
    }

    /** Integer division of two ints, truncated. */
    public static int divide(int a, int b) {
        if (b == 0) {
            return 0;
        }
        return a / b;
    }

    /** a / b truncated to an int. */
    public static int divideToInt(float a, float b) {
        if (b == 0f) {
            return 0;
        }
        return dec(a).divide(dec(b), DEFAULT_SCALE, RoundingMode.HALF_UP).intValue();
    }

    public static float multiply(float a, float b) {
        return dec(a).multiply(dec(b)).floatValue();
    }

    /** a × b truncated to an int. */
    public static int multiply(int a, float b) {
        return multiplyToInt(a, b);
    }

    /** a × b truncated to an int. */
    public static int multiply(float a, long b) {
        return dec(a).multiply(new BigDecimal(b)).intValue();
    }

    /** a × b truncated to an int. */
    public static int multiplyToInt(float a, float b) {
        return dec(a).multiply(dec(b)).intValue();
    }

    /** value × factor, for scales in pixels per millisecond. */
    public static float scaleUp(float value, float factor) {
        return dec(value).multiply(dec(factor)).floatValue();
    }

    /** value / factor, for scales in pixels per millisecond. */
    public static float scaleDown(float value, float factor) {
        if (factor == 0f) {
            return value;
        }
        return dec(value).divide(dec(factor), 10, RoundingMode.HALF_UP).floatValue();
    }

    /** a + b rounded half-up to the given number of decimals. */
    public static float add(float a, float b, int scale) {
        return dec(a).add(dec(b)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}

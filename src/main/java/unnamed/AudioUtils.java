package unnamed;

/** Small float-to-int arithmetic helpers used by the timeline views. */
public class AudioUtils {

    /** a / b truncated to an int (0 when b is 0). */
    public static int divide(float a, float b) {
        if (b == 0.0f) {
            return 0;
        }
        return (int) (a / b);
    }

    /** a / b rounded to the nearest int (0 when b is 0). */
    public static int divideRound(float a, float b) {
        if (b == 0.0f) {
            return 0;
        }
        return Math.round(a / b);
    }

    /** Whether this install shows ads, so the privacy consent form is asked for; on by default. */
    public static boolean adsEnabled = true;
}

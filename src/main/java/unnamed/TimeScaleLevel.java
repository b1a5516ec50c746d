package unnamed;

/** One zoom / tick step of the cutter's time scale: the seconds between two major ticks. */
public class TimeScaleLevel {
    /** The 18 levels, from the finest to the coarsest. */
    public static final TimeScaleLevel[] levels = {
            new TimeScaleLevel(0.1f), new TimeScaleLevel(0.2f), new TimeScaleLevel(0.5f),
            new TimeScaleLevel(1), new TimeScaleLevel(2), new TimeScaleLevel(5),
            new TimeScaleLevel(10), new TimeScaleLevel(15), new TimeScaleLevel(30),
            new TimeScaleLevel(60), new TimeScaleLevel(120), new TimeScaleLevel(300),
            new TimeScaleLevel(600), new TimeScaleLevel(900), new TimeScaleLevel(1800),
            new TimeScaleLevel(3600), new TimeScaleLevel(7200), new TimeScaleLevel(18000)};

    public final float seconds;

    public TimeScaleLevel(float seconds) {
        this.seconds = seconds;
    }
}

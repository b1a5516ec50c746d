package unnamed;

/** Kind of ad last served for a placement. */
public enum AdType {
    UNKNOWN,
    FAN_NATIVE
}

package unnamed;

/** Platforms where full-screen ads are not requested; none in this build. */
public class PlatformChecks {
    public static boolean isRestricted() {
        return false;
    }
}

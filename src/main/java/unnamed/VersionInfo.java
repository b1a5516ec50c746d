/*
 * Exposes a singleton; each getVersion call builds a new fixed Version.
 */
package unnamed;

final class VersionInfo {
    public static final VersionInfo INSTANCE = new VersionInfo();

    private VersionInfo() {
    }

    public static final Version getVersion() {
        return new Version(1, 8, 21);
    }
}

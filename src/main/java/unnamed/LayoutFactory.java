package unnamed;

/**
 * A factory to create instances of {@link Layout}.
 */
public abstract class LayoutFactory {

    /**
     * Each call returns a new instance; package-private, so reachable only from this package.
     */
    static Layout createDefaultLayout() {
        return new DefaultLayout();
    }

    static Layout createAlternateLayout() {
        return new AlternateLayout();
    }
}

package unnamed;

/**
 * A package-private subclass that adds nothing to LegacyShimBase.
 */
class LegacyShim extends LegacyShimBase {}

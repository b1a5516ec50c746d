/*
 * Empty final class with no members, constructible only within this package.
 */
package unnamed;

final class EmptyMarker {
}

/*
 * Declares a subclass of TrackSourceRoot with no members of its own.
 */
package unnamed;

class TrackSourceBase extends TrackSourceRoot {
}

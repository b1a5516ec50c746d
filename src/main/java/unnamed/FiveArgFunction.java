/*
 * Declares no methods of its own; it adds five parameter type slots on top of Producer.
 */
package unnamed;

public interface FiveArgFunction<P1, P2, P3, P4, P5, R> extends Producer<R> {
}

/*
 * Package-private class declaring cr1 while adding no fields or methods.
 */
package unnamed;

final class EmptyDefaultImplementation implements cr1 {
}

/*
 * A singleton ordering that sorts Comparables in descending natural order; reverse() gives back
 * the natural ordering.
 */
package unnamed;

import java.io.Serializable;

final class ReverseNaturalOrdering extends Ordering<Comparable<?>> implements Serializable {
  static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

  @Override
  public int compare(Comparable<?> left, Comparable<?> right) {
    Preconditions.checkNotNull(left);
    // Identical references return 0 without calling compareTo. Example: compare(1, 2) returns
    // 2.compareTo(1), which is positive, so 2 sorts first.
    return (left == right) ? 0 : ((Comparable) right).compareTo(left);
  }

  @Override
  public <S extends Comparable<?>> Ordering<S> reverse() {
    return Ordering.natural();
  }

  @Override
  public String toString() {
    return "Ordering.natural().reverse()";
  }

  private ReverseNaturalOrdering() {}
}

/*
 * Adapts an iterator lazily: hasNext and remove go straight to the source, and next passes each
 * source element through transform.
 */
package unnamed;

import java.util.Iterator;

abstract class TransformingIterator<F, T>
    implements Iterator<T> {
  final Iterator<? extends F> source;

  TransformingIterator(Iterator<? extends F> source) {
    this.source = rl1.j(source);
  }

  abstract T transform(F from);

  @Override
  public final boolean hasNext() {
    return source.hasNext();
  }

  @Override
  public final T next() {
    return transform(source.next());
  }

  @Override
  public final void remove() {
    source.remove();
  }
}

/*
 * Iterable whose iterator depends on kind. Kind 0 invokes source as an Action on every call and
 * wraps the Iterator it returns. Any other kind builds a ChildIterator over source as a
 * ChildContainer.
 */
package unnamed;

import java.util.Iterator;

public final class IterableAdapter implements Iterable, MappedMarker {
  public final int kind;
  public final Object source;

  public IterableAdapter(Object source, int kind) {
    this.kind = kind;
    this.source = source;
  }

  @Override
  public final Iterator iterator() {
    switch(kind) {
      case 0: {
        return new IteratorWrapper((Iterator) ((Action) source).invoke());
      }
      default: {
        return new ChildIterator((ChildContainer) source);
      }
    }
  }
}

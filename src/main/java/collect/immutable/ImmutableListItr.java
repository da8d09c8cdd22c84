/*
 * Base list iterator over a fixed size; its cursor moves between element positions and reads
 * through elementAt. The mutating methods shown throw UnsupportedOperationException.
 */
package collect.immutable;

import java.util.ListIterator;
import java.util.NoSuchElementException;

import ea.Checks;

public abstract class ImmutableListItr<E>
        extends RecordingState<E>
        implements ListIterator<E> {
    public final int size;
    /**
     * Cursor runs from 0 to size. next reads at index and then increments, while previous
     * decrements and then reads. So at index 2, next() returns element 2 and a following
     * previous() returns it again.
     */
    public int index;

    public ImmutableListItr(int n, int n2) {
        Checks.requirePosition(n2, n);
        this.size = n;
        this.index = n2;
    }

    @Override
    @Deprecated
    public final void add(E e) {
        throw new UnsupportedOperationException();
    }

    public abstract E elementAt(int position);

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override
    public final E next() {
        if (this.hasNext()) {
            return this.elementAt(this.index++);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int nextIndex() {
        return this.index;
    }

    @Override
    public final E previous() {
        if (this.hasPrevious()) {
            return this.elementAt(--this.index);
        }
        throw new NoSuchElementException();
    }

    @Override
    public final int previousIndex() {
        // Is -1 at the start, as ListIterator requires.
        return this.index - 1;
    }

    @Override
    @Deprecated
    public final void set(E e) {
        throw new UnsupportedOperationException();
    }
}

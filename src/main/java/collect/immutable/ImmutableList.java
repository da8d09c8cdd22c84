/*
 * Read-only, random-access List base whose equality, hashing, searching and iteration all go
 * through size() and get(int). The positional mutators throw UnsupportedOperationException. Empty
 * results are the shared RegularImmutableList.EMPTY, and subList returns an offset view over the
 * same list instead of copying elements.
 */
package collect.immutable;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import ea.Checks;

public abstract class ImmutableList<E> extends ImmutableCollection<E> implements List<E>, RandomAccess {
    /**
     * One iterator object is shared by all empty lists. This works because, with size 0, next and
     * previous throw before moving its index.
     */
    public static final ListItr EMPTY_ITERATOR = new ListItr(RegularImmutableList.EMPTY, 0);

    /**
     * A count of 0 returns the shared EMPTY whatever the array holds.
     */
    public static  RegularImmutableList create(int n, Object[] arrobject) {
        if (n == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new RegularImmutableList(arrobject, n);
    }

    @Override
    @Deprecated
    public final void add(int n, E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(int n, Collection<? extends E> collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object object) {
        if (this.indexOf(object) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Fills slots 0 to size-1 of the target, which must be at least that long, and returns the
     * number written.
     */
    @Override
    public int copyIntoArray(Object[] arrobject) {
        int n = this.size();
        int n2 = 0;
        while (n2 < n) {
            arrobject[n2] = this.get(n2);
            ++n2;
        }
        return n;
    }

    /**
     * Equal to any List of the same size with equal elements in the same order. Two nulls match by
     * ==, but a null here against a non-null there does not.
     */
    @Override
    public final boolean equals(Object object) {
        boolean bl;
        block8 : {
            block5 : {
                if (object == this) {
                    return true;
                }
                if (!(object instanceof List)) break block5;
                List list = (List)object;
                int n = this.size();
                if (n != list.size()) break block5;
                boolean bl2 = list instanceof RandomAccess;
                int n2 = 0;
                // RandomAccess lists are compared by index; other lists are walked in step with
                // both iterators.
                if (bl2) {
                    while (n2 < n) {
                        E e = this.get(n2);
                        Object object2 = list.get(n2);
                        boolean bl3 = e == object2;
                        if (!bl3 && (e == null || !e.equals(object2))) {
                            return false;
                        }
                        ++n2;
                    }
                    return true;
                }
                Iterator iterator2 = this.iterator();
                Iterator iterator3 = list.iterator();
                do {
                    if (!iterator2.hasNext()) {
                        bl = iterator3.hasNext() ^ true;
                        break block8;
                    }
                    if (!iterator3.hasNext()) break;
                    Object e = iterator2.next();
                    object = iterator3.next();
                    if (e == object) continue;
                    if (e == null) {
                        return false;
                    }
                    if (e.equals(object)) continue;
                    return false;
                } while (true);
            }
            bl = false;
        }
        return bl;
    }

    @Override
    public final int hashCode() {
        int n = this.size();
        int n2 = 1;
        for (int i = 0; i < n; ++i) {
            // The double ~ cancels out, leaving the List formula h = 31*h + e.hashCode() starting
            // from h = 1. One element hashing to 5 gives 36.
            n2 = ~~(this.get(i).hashCode() + 31 * n2);
        }
        return n2;
    }

    @Override
    public final int indexOf(Object object) {
        // Null is never found, so contains(null) is false too.
        if (object == null) {
            return -1;
        }
        int n = this.size();
        for (int i = 0; i < n; ++i) {
            if (!object.equals(this.get(i))) continue;
            return i;
        }
        return -1;
    }

    @Override
    public Iterator iterator() {
        return this.listIterator(0);
    }

    @Override
    public final ListItr listIterator(int n) {
        Checks.requirePosition(n, this.size());
        // After the position check, every empty list gets EMPTY_ITERATOR rather than a new
        // iterator.
        if (this.isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new ListItr(this, n);
    }

    @Override
    public final int lastIndexOf(Object object) {
        if (object == null) {
            return -1;
        }
        for (int i = this.size() - 1; i >= 0; --i) {
            if (!object.equals(this.get(i))) continue;
            return i;
        }
        return -1;
    }

    @Override
    public ListIterator<E> listIterator() {
        return this.listIterator(0);
    }

    @Override
    @Deprecated
    public final E remove(int n) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final E set(int n, E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ImmutableList<E> subList(int n, int n2) {
        Checks.requireRange(n, n2, this.size());
        // n2 becomes the view's length. On a size-5 list, subList(1, 4) is SubList(offset 1,
        // length 3), subList(0, 5) returns this, and an empty range returns EMPTY.
        n2 -= n;
        int n3 = this.size();
        if (n2 == n3) {
            return this;
        }
        if (n2 == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new SubList(n, n2);
    }

    public static final class ListItr<E>
            extends ImmutableListItr<E> {
        public final ImmutableList<E> list;

        public ListItr(ImmutableList<E> immutableList, int n) {
            super(immutableList.size(), n);
            this.list = immutableList;
        }

        @Override
        public final E elementAt(int n) {
            return this.list.get(n);
        }
    }

    /**
     * Non-static view that keeps a reference to its outer list and maps each index by adding
     * offset. Its backing range is the parent's start plus offset, for length slots.
     */
    public final class SubList
            extends ImmutableList<E> {
        public final transient int offset;
        public final transient int length;

        public SubList(int n, int n2) {
            this.offset = n;
            this.length = n2;
        }

        @Override
        public final Object[] backingArray() {
            return ImmutableList.this.backingArray();
        }

        @Override
        public final int backingEnd() {
            int n = ImmutableList.this.backingStart();
            return n + this.offset + this.length;
        }

        @Override
        public final E get(int n) {
            // The index is checked against the view's length, not the parent's, before offset is
            // added.
            Checks.requireElement(n, this.length);
            return ImmutableList.this.get(n + this.offset);
        }

        @Override
        public final int backingStart() {
            int n = ImmutableList.this.backingStart();
            return n + this.offset;
        }

        @Override
        public final Iterator iterator() {
            return this.listIterator(0);
        }

        @Override
        public final ListIterator listIterator() {
            return this.listIterator(0);
        }

        @Override
        public final ImmutableList<E> subList(int n, int n2) {
            // Nested views do not chain. With offset 2 on a size-10 list, subList(1, 3) becomes
            // the outer list's subList(3, 5), a view with offset 3 and length 2.
            Checks.requireRange(n, n2, this.length);
            int n3 = this.offset;
            return ImmutableList.this.subList(n += n3, n2 += n3);
        }

        @Override
        public final int size() {
            return this.length;
        }
    }

}

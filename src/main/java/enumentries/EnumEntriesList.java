package enumentries;

import W0.c_2;
import W0.j_2;

import java.io.Serializable;

import k1.l_2;

public final class EnumEntriesList<T extends Enum<T>> extends c_2<T> implements EnumEntries<T>, Serializable {

    /**
     * Held by reference, so later writes to this array show through the list.
     */
    public final T[] entries;

    public EnumEntriesList(T[] entries) {
        super();
        l_2.e(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object element) {
        // A value that is not an enum can never be an entry, so it is rejected before the
        // unchecked cast.
        if (!(element instanceof Enum)) {
            return false;
        }
        return containsEntry((T) element);
    }

    @Override
    public int d() {
        return this.entries.length;
    }

    public boolean containsEntry(T element) {
        l_2.e(element, "element");
        // An entry's position is expected to equal its ordinal, so one lookup replaces a scan, and
        // the identity test rejects a different constant at that slot.
        return j_2.w(this.entries, element.ordinal()) == element;
    }

    @Override
    public T get(int index) {
        c_2.f.b(index, this.entries.length);
        return this.entries[index];
    }

    public int indexOfEntry(T element) {
        l_2.e(element, "element");
        int ordinal = element.ordinal();
        return ((Enum) j_2.w(this.entries, ordinal)) != element ? -1 : ordinal;
    }

    public int lastIndexOfEntry(T element) {
        l_2.e(element, "element");
        // The ordinal check yields at most one position, so first and last index coincide.
        return indexOfEntry(element);
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        return indexOfEntry((T) element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }
        return lastIndexOfEntry((T) element);
    }
}

/*
 * Presents an enum array as a list whose size and get come straight from the array. Lookups use
 * the ordinal instead of scanning. A constant counts as present only when the array slot at its
 * ordinal holds that same constant, so lookups assume the array is in ordinal order.
 */
package enumentries;

import java.io.Serializable;

import kotlin.collections.AbstractList;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class EnumEntriesList<T extends Enum<T>> extends AbstractList<T> implements EnumEntries<T>, Serializable {

    public final T[] entries;

    public EnumEntriesList(T[] entries) {
        super();
        Intrinsics.checkNotNullParameter(entries, "entries");
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum)) {
            return false;
        }
        return containsEntry((T) element);
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    public boolean containsEntry(T element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return ArraysKt.getOrNull(this.entries, element.ordinal()) == element;
    }

    @Override
    public T get(int index) {
        AbstractList.Companion.checkElementIndex$kotlin_stdlib(index, this.entries.length);
        return this.entries[index];
    }

    public int indexOfEntry(T element) {
        Intrinsics.checkNotNullParameter(element, "element");
        int ordinal = element.ordinal();
        // For an enum A, B, C stored in order, B has ordinal 1 and entries[1] is B, giving 1. For
        // an array holding only B, slot 1 does not exist, getOrNull yields null and the result is
        // -1.
        return ArraysKt.getOrNull(this.entries, ordinal) != element ? -1 : ordinal;
    }

    public int lastIndexOfEntry(T element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Each constant can sit only at its ordinal, so its first and last index are the same.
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

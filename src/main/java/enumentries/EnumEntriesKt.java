/*
 * Wraps an enum array in an EnumEntriesList that keeps the same array, not a copy.
 */
package enumentries;

import kotlin.jvm.internal.Intrinsics;

public abstract class EnumEntriesKt {
    public static final <T extends Enum<T>> EnumEntries<T> enumEntries(T[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        return new EnumEntriesList<>(entries);
    }
}

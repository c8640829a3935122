package enumentries;

import k1.l_2;

public abstract class EnumEntriesKt {
    /**
     * Wraps the given array directly, so the returned list reads from it rather than a copy.
     */
    public static final <T extends Enum<T>> EnumEntries<T> enumEntries(T[] entries) {
        l_2.e(entries, "entries");
        return new EnumEntriesList(entries);
    }
}

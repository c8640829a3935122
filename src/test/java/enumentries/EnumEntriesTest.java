/*
 * Checks the list that EnumEntriesKt.enumEntries builds over an enum's values array: it reads in
 * array order, refuses adds and out-of-range indexes, and matches only the very constant at its
 * ordinal.
 */
package enumentries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EnumEntriesTest {
    enum Light { RED, GREEN, BLUE }

    @Test
    public void entriesReadAsAList() {
        EnumEntries<Light> entries = EnumEntriesKt.enumEntries(Light.values());
        assertEquals(3, entries.size());
        assertEquals(Light.GREEN, entries.get(1));
        // List equality with Arrays.asList checks both the length and the order against values().
        assertEquals(Arrays.asList(Light.values()), entries);
        assertTrue(entries.contains(Light.BLUE));
        assertEquals(2, entries.indexOf(Light.BLUE));
        assertEquals(2, entries.lastIndexOf(Light.BLUE));
        assertThrows(IndexOutOfBoundsException.class, () -> entries.get(3));
        assertThrows(IndexOutOfBoundsException.class, () -> entries.get(-1));
        assertThrows(UnsupportedOperationException.class, () -> entries.add(Light.RED));
    }

    @Test
    public void onlyTheSameConstantAtItsOrdinalCounts() {
        EnumEntries<Light> entries = EnumEntriesKt.enumEntries(Light.values());
        // Same ordinal, other enum; other types; an ordinal past the end.
        assertFalse(entries.contains(TimeUnit.MICROSECONDS));
        // MICROSECONDS has ordinal 1, the same as GREEN, yet indexOf still answers -1.
        assertEquals(-1, entries.indexOf(TimeUnit.MICROSECONDS));
        assertEquals(-1, entries.lastIndexOf("RED"));
        assertFalse(entries.contains("RED"));
        // A one-element array: BLUE and GREEN have ordinals 2 and 1, past its end, so the lookups
        // answer false and -1 instead of throwing.
        EnumEntries<Light> shorter = EnumEntriesKt.enumEntries(new Light[] {Light.RED});
        assertFalse(shorter.contains(Light.BLUE));
        assertEquals(-1, shorter.indexOf(Light.GREEN));
    }
}

// Stand-in: Kotlin's String.equals(other, ignoreCase) with default arguments (equals$default);
// hands on to kotlin-stdlib.
package text;

import kotlin.text.StringsKt;

public final class StringExtensions {
    private StringExtensions() {
    }

    /** Bit 2 of mask set means ignoreCase was not given and takes its default, false. */
    public static boolean equals(String first, String second, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.equals(first, second, (mask & 2) == 0 && ignoreCase);
    }
}

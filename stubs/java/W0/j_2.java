// Stand-in: Kotlin's ArraysKt under a shrunk name; hands on to kotlin-stdlib.
package W0;

import kotlin.collections.ArraysKt;

public final class j_2 {
    private j_2() {
    }

    public static <T> T w(T[] array, int index) {
        return ArraysKt.getOrNull(array, index);
    }
}

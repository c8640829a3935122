// Stand-in: Kotlin's kotlin.collections.AbstractList under a shrunk name, d() being its size.
package W0;

import kotlin.collections.AbstractList;

public abstract class c_2<E> extends AbstractList<E> {
    /** AbstractList's companion: the element-index check. */
    public static final a f = new a();

    public abstract int d();

    @Override
    public final int getSize() {
        return d();
    }

    public static final class a {
        public void b(int index, int size) {
            if (index < 0 || index >= size) {
                throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
            }
        }
    }
}

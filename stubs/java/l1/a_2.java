// Stand-in: Kotlin's KMappedMarker under a shrunk name.
package l1;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface a_2 extends KMappedMarker {
}

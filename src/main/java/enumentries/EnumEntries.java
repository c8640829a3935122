/*
 * A list type for enum constants, also marked as a mapped Kotlin collection.
 */
package enumentries;

import java.util.List;

import kotlin.jvm.internal.markers.KMappedMarker;

public interface EnumEntries<E extends Enum<E>> extends List<E>, KMappedMarker {}

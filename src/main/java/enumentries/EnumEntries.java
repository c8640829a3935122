package enumentries;

import java.util.List;

import l1.a_2;

/**
 * A list view over an enum's constants that adds no members of its own.
 */
public interface EnumEntries<E extends Enum<E>> extends List<E>, a_2 {}

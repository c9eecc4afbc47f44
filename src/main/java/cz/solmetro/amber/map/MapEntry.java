/*
 * An immutable key and value pair; setValue throws UnsupportedOperationException.
 */
package cz.solmetro.amber.map;

import java.util.AbstractMap;

public final class MapEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

    private static final long serialVersionUID = 1L;

    public MapEntry(final K key, final V value) {
        super(key, value);
    }
}

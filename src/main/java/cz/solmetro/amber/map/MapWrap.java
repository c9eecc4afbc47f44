package cz.solmetro.amber.map;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * An unmodifiable view of the given map, for classes that are a map built in their constructor.
 */
public class MapWrap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> origin;

    public MapWrap(final Map<K, V> origin) {
        this.origin = origin;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return this.origin.entrySet();
    }

    @Override
    public V get(final Object key) {
        return this.origin.get(key);
    }

    @Override
    public boolean containsKey(final Object key) {
        return this.origin.containsKey(key);
    }
}

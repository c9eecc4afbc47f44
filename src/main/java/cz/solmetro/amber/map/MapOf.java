package cz.solmetro.amber.map;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of the given entries in their order; a later entry replaces an earlier one with the same key.
 */
public final class MapOf<K, V> extends MapWrap<K, V> {

    @SafeVarargs
    public MapOf(final Map.Entry<? extends K, ? extends V>... entries) {
        super(map(entries));
    }

    @SafeVarargs
    private static <K, V> Map<K, V> map(final Map.Entry<? extends K, ? extends V>... entries) {
        final Map<K, V> map = new LinkedHashMap<>();
        for (final Map.Entry<? extends K, ? extends V> entry : entries) map.put(entry.getKey(), entry.getValue());
        return map;
    }
}

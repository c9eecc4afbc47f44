package cz.solmetro.amber.map;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All entries of the given maps; a later map's entry replaces an earlier one with the same key.
 */
public final class Joined<K, V> extends MapWrap<K, V> {

    @SafeVarargs
    public Joined(final Map<? extends K, ? extends V>... maps) {
        super(map(maps));
    }

    @SafeVarargs
    private static <K, V> Map<K, V> map(final Map<? extends K, ? extends V>... maps) {
        final Map<K, V> map = new LinkedHashMap<>();
        for (final Map<? extends K, ? extends V> each : maps) map.putAll(each);
        return map;
    }
}

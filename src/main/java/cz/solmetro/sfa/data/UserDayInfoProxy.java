package cz.solmetro.sfa.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the user's day information per day.
 */
public class UserDayInfoProxy {
    private static final Map<Object, UserDayInfoProxy> cache = new HashMap<>();

    /**
     * Forgets every cached day, e.g. after the data were deleted.
     */
    public static synchronized void clear() {
        cache.clear();
    }
}

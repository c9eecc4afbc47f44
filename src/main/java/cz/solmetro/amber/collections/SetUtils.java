package cz.solmetro.amber.collections;

import java.util.Collection;

public final class SetUtils {
    private SetUtils() {
    }

    /**
     * The items the query answers true for, in the collection's order.
     */
    public static <T> CollectionBase<T> where(Collection<T> items, CollectionQuery<T, Boolean> query) {
        CollectionBase<T> result = new CollectionBase<>();
        for (T item : items) {
            if (Boolean.TRUE.equals(query.apply(item)))
                result.add(item);
        }
        return result;
    }
}

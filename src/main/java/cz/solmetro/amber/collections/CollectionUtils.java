/*
 * Helpers that build new collections from lists.
 */
package cz.solmetro.amber.collections;

import cz.solmetro.amber.Function;

import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * Each item converted, in order; a failing conversion is thrown unchecked.
     */
    public static <I, O> CollectionBase<O> convert(List<I> items, Function<I, O> convertor) {
        CollectionBase<O> result = new CollectionBase<>();
        for (I item : items) {
            try {
                result.add(convertor.apply(item));
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return result;
    }
}

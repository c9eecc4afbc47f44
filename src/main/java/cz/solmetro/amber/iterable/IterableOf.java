/*
 * Iterates over the constructor arguments in their order, through a fixed-size list view of the
 * argument array.
 */
package cz.solmetro.amber.iterable;

import java.util.Arrays;
import java.util.Iterator;

public class IterableOf<T> implements Iterable<T> {
    private final Iterable<T> items;

    @SafeVarargs
    public IterableOf(T... items) {
        this.items = Arrays.asList(items);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}

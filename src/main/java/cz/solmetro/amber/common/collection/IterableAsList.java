package cz.solmetro.amber.common.collection;

import cz.solmetro.amber.collection.ListOf;

/**
 * The items of an iterable as a list, read when the list is made.
 */
public class IterableAsList<T> extends ListOf<T> {
    private static final long serialVersionUID = 1L;

    public IterableAsList(Iterable<? extends T> items) {
        super(items);
    }
}

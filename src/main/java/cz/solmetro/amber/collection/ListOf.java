package cz.solmetro.amber.collection;

import java.util.ArrayList;

/**
 * A list holding the items of an iterable, read once when the list is made.
 */
public class ListOf<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public ListOf(Iterable<? extends T> items) {
        for (T item : items) {
            add(item);
        }
    }
}

/*
 * Passes each iterator() call to the origin, so a subclass becomes an Iterable by handing one to
 * this constructor.
 */
package cz.solmetro.amber.iterable;

import java.util.Iterator;

public class IterableWrap<T> implements Iterable<T> {
    private final Iterable<T> origin;

    public IterableWrap(Iterable<T> origin) {
        this.origin = origin;
    }

    @Override
    public Iterator<T> iterator() {
        return origin.iterator();
    }
}

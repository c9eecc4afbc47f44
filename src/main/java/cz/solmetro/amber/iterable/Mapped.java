/*
 * Lazy mapping: each iterator takes a fresh iterator of the origin, and fn runs once per next()
 * call, never up front, so iterating twice applies fn twice.
 */
package cz.solmetro.amber.iterable;

import cz.solmetro.amber.Function;

import java.util.Iterator;

/**
 * The items of the origin, each passed through the function while iterating.
 */
public class Mapped<X, Y> implements Iterable<Y> {
    private final Function<? super X, ? extends Y> fn;
    private final Iterable<? extends X> origin;

    public Mapped(Function<? super X, ? extends Y> fn, Iterable<? extends X> origin) {
        this.fn = fn;
        this.origin = origin;
    }

    @Override
    public Iterator<Y> iterator() {
        Iterator<? extends X> items = origin.iterator();
        return new Iterator<Y>() {
            @Override
            public boolean hasNext() {
                return items.hasNext();
            }

            @Override
            public Y next() {
                // Iterator.next cannot throw checked exceptions, so any checked one from fn is
                // wrapped in a RuntimeException; runtime exceptions pass through unchanged.
                try {
                    return fn.apply(items.next());
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }
}

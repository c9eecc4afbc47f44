package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

/**
 * Computes the wrapped value on the first call and returns the same result afterwards.
 */
public class Cached<T> implements Value<T> {
    private final Value<T> origin;
    private boolean computed;
    private T cached;

    public Cached(Value<T> origin) {
        this.origin = origin;
    }

    @Override
    public synchronized T value() throws Exception {
        if (!computed) {
            cached = origin.value();
            computed = true;
        }
        return cached;
    }
}

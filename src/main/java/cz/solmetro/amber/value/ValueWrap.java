package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

/**
 * Delegates to the wrapped value, so a subclass can name a value built in its constructor.
 */
public class ValueWrap<T> implements Value<T> {
    private final Value<T> origin;

    public ValueWrap(Value<T> origin) {
        this.origin = origin;
    }

    @Override
    public T value() throws Exception {
        return origin.value();
    }
}

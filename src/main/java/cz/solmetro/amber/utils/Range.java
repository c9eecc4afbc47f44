package cz.solmetro.amber.utils;

import java.io.Serializable;

/**
 * A range from one value to another; either end may be null.
 */
public class Range<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final T from;
    private final T to;

    public Range(T from, T to) {
        this.from = from;
        this.to = to;
    }

    public T getFrom() {
        return from;
    }

    public T getTo() {
        return to;
    }
}

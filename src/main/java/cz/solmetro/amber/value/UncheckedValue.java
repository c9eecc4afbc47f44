/*
 * Adapts a Value whose value() throws checked exceptions for callers that cannot handle them.
 */
package cz.solmetro.amber.value;

import cz.solmetro.amber.Value;

/**
 * The origin's value, with a checked exception rethrown unchecked.
 */
public final class UncheckedValue<T> implements Value<T> {
    private final Value<T> origin;

    public UncheckedValue(final Value<T> origin) {
        this.origin = origin;
    }

    @Override
    public T value() {
        try {
            return origin.value();
        } catch (RuntimeException e) {
            // Unchecked exceptions pass unchanged; only checked ones get wrapped, with the cause
            // kept.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

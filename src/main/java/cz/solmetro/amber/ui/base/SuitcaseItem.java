package cz.solmetro.amber.ui.base;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;

import java.io.Serializable;

/**
 * One value of a suitcase, keyed by its type and created by the given value the first time it is
 * read.
 */
public final class SuitcaseItem<T> implements Value<T> {
    private final Value<Suitcase> suitcase;
    private final Class<T> type;
    private final Value<T> initial;

    public SuitcaseItem(final Value<Suitcase> suitcase, final Class<T> type, final Value<T> initial) {
        this.suitcase = suitcase;
        this.type = type;
        this.initial = initial;
    }

    @Override
    public T value() throws Exception {
        return suitcase.value().value(type, () -> (Serializable) initial.value());
    }

    public void put(final T value) throws Exception {
        suitcase.value().put(type, (Serializable) value);
    }

    public void observe(final Procedure<Void> target, final boolean replay) throws Exception {
        suitcase.value().observe(type, target, replay);
    }

    public void announce() throws Exception {
        suitcase.value().announce(type);
    }
}

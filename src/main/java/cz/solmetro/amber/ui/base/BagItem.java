package cz.solmetro.amber.ui.base;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * One value of a bag under a fixed key, created by the given value the first time it is read.
 */
public final class BagItem<T> implements Value<T> {
    private final Value<Bag> bag;
    private final Text key;
    private final Class<T> type;
    private final Value<T> initial;

    public BagItem(final Value<Bag> bag, final Text key, final Class<T> type, final Value<T> initial) {
        this.bag = bag;
        this.key = key;
        this.type = type;
        this.initial = initial;
    }

    @Override
    public T value() throws Exception {
        return bag.value().value(key, type, initial);
    }

    public void put(final T value) throws Exception {
        bag.value().put(key, type, value);
    }

    public void observe(final Procedure<Void> target, final boolean replay) throws Exception {
        bag.value().observe(key, target, replay);
    }

    public void announce() throws Exception {
        bag.value().announce(key);
    }
}

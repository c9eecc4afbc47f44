package cz.solmetro.amber.ui.base.controls.text;

import cz.solmetro.amber.Function;

/**
 * The first text for the entities that pass the test, the second for the others.
 */
public final class Alternative<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, Boolean> test;
    private final Function<ENTITY, String> first;
    private final Function<ENTITY, String> second;

    public Alternative(final Function<ENTITY, Boolean> test, final Function<ENTITY, String> first, final Function<ENTITY, String> second) {
        this.test = test;
        this.first = first;
        this.second = second;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        return test.apply(entity) ? first.apply(entity) : second.apply(entity);
    }
}

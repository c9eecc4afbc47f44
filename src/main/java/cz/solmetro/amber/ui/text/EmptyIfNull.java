package cz.solmetro.amber.ui.text;

import cz.solmetro.amber.Function;

/**
 * An empty text when the tested value of the entity is null, else the text.
 */
public final class EmptyIfNull<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, ?> test;
    private final Function<ENTITY, String> text;

    public EmptyIfNull(final Function<ENTITY, ?> test, final Function<ENTITY, String> text) {
        this.test = test;
        this.text = text;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        return test.apply(entity) == null ? "" : text.apply(entity);
    }
}

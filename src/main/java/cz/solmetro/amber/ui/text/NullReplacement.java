/*
 * Runs the test on the entity first, then applies only one of the two text functions to that same
 * entity, so the unused one costs nothing and its failures can't surface.
 */
package cz.solmetro.amber.ui.text;

import cz.solmetro.amber.Function;

/**
 * The replacement when the tested value of the entity is null, else the text.
 */
public final class NullReplacement<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, ?> test;
    private final Function<ENTITY, String> text;
    private final Function<ENTITY, String> replacement;

    public NullReplacement(final Function<ENTITY, ?> test, final Function<ENTITY, String> text, final Function<ENTITY, String> replacement) {
        this.test = test;
        this.text = text;
        this.replacement = replacement;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        // Only null picks the replacement; any non-null value, even false or an empty string,
        // gives the text.
        return test.apply(entity) == null ? replacement.apply(entity) : text.apply(entity);
    }
}

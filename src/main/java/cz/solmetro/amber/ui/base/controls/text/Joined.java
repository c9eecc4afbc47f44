/*
 * Concatenates the entity's texts in order, drops null and empty ones, and puts the separator only
 * between two kept values.
 */
package cz.solmetro.amber.ui.base.controls.text;

import cz.solmetro.amber.Function;

/**
 * The texts of the entity joined by a separator; empty texts are left out.
 */
public final class Joined<ENTITY> implements Function<ENTITY, String> {
    private final Function<ENTITY, String> separator;
    private final Function<ENTITY, String>[] texts;

    /**
     * The fixed separator is wrapped as a function that ignores the entity.
     */
    @SafeVarargs
    public Joined(final String separator, final Function<ENTITY, String>... texts) {
        this(entity -> separator, texts);
    }

    @SafeVarargs
    public Joined(final Function<ENTITY, String> separator, final Function<ENTITY, String>... texts) {
        this.separator = separator;
        this.texts = texts;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        final StringBuilder result = new StringBuilder();
        for (final Function<ENTITY, String> text : texts) {
            final String value = text.apply(entity);
            if (value != null && !value.isEmpty()) {
                // The separator goes in only once something is already written. Texts "a", null,
                // "", "b" with ", " give "a, b", and with no kept text the result is empty. The
                // separator function runs once per join.
                if (result.length() > 0) {
                    result.append(separator.apply(entity));
                }
                result.append(value);
            }
        }
        return result.toString();
    }
}

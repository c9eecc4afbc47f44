package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;

/**
 * A text that is the given string.
 */
public final class TextOf implements Text {

    private final String origin;

    public TextOf(final String origin) {
        this.origin = origin;
    }

    @Override
    public String asString() {
        return this.origin;
    }
}

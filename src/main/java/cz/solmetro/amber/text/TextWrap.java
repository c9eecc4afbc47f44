package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;

/**
 * A text that is the given text, for classes that build their text in the constructor.
 */
public class TextWrap implements Text {

    private final Text origin;

    public TextWrap(final Text origin) {
        this.origin = origin;
    }

    @Override
    public String asString() throws Exception {
        return this.origin.asString();
    }
}

package cz.solmetro.amber.dashboard.ui;

import cz.solmetro.amber.Function;

/**
 * A number in a dashboard format (see {@link FormattedText}).
 */
public final class FormattedNumber implements Function<Double, String> {

    private final String format;

    public FormattedNumber(final String format) {
        this.format = format;
    }

    @Override
    public String apply(final Double value) throws Exception {
        return new FormattedText(this.format, value).asString();
    }
}

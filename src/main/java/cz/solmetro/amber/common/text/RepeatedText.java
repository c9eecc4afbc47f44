/*
 * Builds a string of the symbol repeated, e.g. ('-', 3) gives "---".
 */
package cz.solmetro.amber.common.text;

import cz.solmetro.amber.Text;

import java.io.IOException;

/**
 * One character repeated count times.
 */
public final class RepeatedText implements Text {
    private final char symbol;
    private final int count;

    public RepeatedText(char symbol, int count) {
        this.symbol = symbol;
        this.count = count;
    }

    @Override
    public String asString() throws IOException {
        // The capacity is clamped because StringBuilder rejects a negative one; a count of zero or
        // less gives "".
        Appendable out = new StringBuilder(Math.max(count, 0));
        for (int i = 0; i < count; ++i) {
            out.append(symbol);
        }
        // Appendable.append declares IOException, hence the throws clause, though a StringBuilder
        // never throws it.
        return out.toString();
    }
}

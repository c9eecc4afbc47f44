/*
 * Runs a fixed string through a list of regex rewrites, each pair's output feeding the next, so
 * the order of the pairs changes the result.
 */
package cz.solmetro.amber.text;

import cz.solmetro.amber.Text;

/**
 * The text with each pair {regex, replacement} applied in turn through String.replaceAll.
 */
public final class MultiReplaced implements Text {

    private final String origin;
    private final String[][] replacements;

    public MultiReplaced(final String origin, final String[][] replacements) {
        this.origin = origin;
        this.replacements = replacements;
    }

    @Override
    public String asString() throws Exception {
        String result = this.origin;
        // Each inner array needs a pattern at index 0 and a replacement at index 1; with no pairs
        // the origin comes back unchanged.
        for (final String[] replacement : this.replacements) result = result.replaceAll(replacement[0], replacement[1]);
        return result;
    }
}

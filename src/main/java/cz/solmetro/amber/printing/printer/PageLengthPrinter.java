package cz.solmetro.amber.printing.printer;

import cz.solmetro.amber.printing.config.PageLengthConfig;

/**
 * A printer whose output is laid out in lines of a configured number of characters.
 */
public interface PageLengthPrinter {
    PageLengthConfig pageLengthConfig();
}

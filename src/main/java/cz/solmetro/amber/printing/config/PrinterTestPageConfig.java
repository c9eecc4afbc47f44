package cz.solmetro.amber.printing.config;

/**
 * The printer's "print a test page" entry.
 */
public class PrinterTestPageConfig implements PrinterConfig {
}

package cz.solmetro.amber.printing.config;

/**
 * One setting of a printer, as listed by the printer's configs().
 */
public interface PrinterConfig {
}

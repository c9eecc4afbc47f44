package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

/**
 * A part of a print template; receive hands the section to the generator's method for its class.
 */
public interface IPrintSection {
    <T> void receive(IPrintGenerator<T> generator, T output);
}

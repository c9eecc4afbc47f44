/*
 * A section with no data; receive only dispatches it to the generator's overload for this class.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

public class SetDateTimeSection implements IPrintSection {
    @Override
    public <T> void receive(IPrintGenerator<T> generator, T output) {
        generator.generateSection(this, output);
    }
}

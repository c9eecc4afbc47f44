/*
 * Holds the bar code text as given; receive hands it to the generator's BarCodePrintSection
 * overload, which draws it.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

public class BarCodePrintSection implements IPrintSection {
    private final String code;

    public BarCodePrintSection(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public <T> void receive(IPrintGenerator<T> generator, T output) {
        generator.generateSection(this, output);
    }
}

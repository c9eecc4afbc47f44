/*
 * A receipt section that holds another section as its custom print template; receive passes itself
 * to the generator, which picks its overload for this class.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

public class ReceiptSection implements IPrintSection {
    private final IPrintSection customPrintTemplate;

    public ReceiptSection(IPrintSection customPrintTemplate) {
        this.customPrintTemplate = customPrintTemplate;
    }

    public IPrintSection getCustomPrintTemplate() {
        return customPrintTemplate;
    }

    @Override
    public <T> void receive(IPrintGenerator<T> generator, T output) {
        generator.generateSection(this, output);
    }
}

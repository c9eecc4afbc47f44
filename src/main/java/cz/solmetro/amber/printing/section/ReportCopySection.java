/*
 * A report copy section that holds another section as its custom fiscal template; receive passes
 * itself to the generator, which picks its overload for this class.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

public class ReportCopySection implements IPrintSection {
    private final IPrintSection customFiscalTemplate;

    public ReportCopySection(IPrintSection customFiscalTemplate) {
        this.customFiscalTemplate = customFiscalTemplate;
    }

    public IPrintSection getCustomFiscalTemplate() {
        return customFiscalTemplate;
    }

    @Override
    public <T> void receive(IPrintGenerator<T> generator, T output) {
        generator.generateSection(this, output);
    }
}

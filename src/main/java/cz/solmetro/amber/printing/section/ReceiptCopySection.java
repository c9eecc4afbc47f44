/*
 * Holds a custom fiscal template section and a flag for a receipt copy; the generator's
 * ReceiptCopySection overload reads both through the getters.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

public class ReceiptCopySection implements IPrintSection {
    private final IPrintSection customFiscalTemplate;
    /**
     * Whether a text copy was already printed, stored as passed to the constructor.
     */
    private final boolean textCopyPrinted;

    public ReceiptCopySection(IPrintSection customFiscalTemplate, boolean textCopyPrinted) {
        this.customFiscalTemplate = customFiscalTemplate;
        this.textCopyPrinted = textCopyPrinted;
    }

    public IPrintSection getCustomFiscalTemplate() {
        return customFiscalTemplate;
    }

    public boolean isTextCopyPrinted() {
        return textCopyPrinted;
    }

    @Override
    public <T> void receive(IPrintGenerator<T> generator, T output) {
        generator.generateSection(this, output);
    }
}

/*
 * Double dispatch: a section's receive calls the generateSection overload for its own class, so
 * the compiler picks the method. Any new section class needs an overload here, and every generator
 * must then implement it.
 */
package cz.solmetro.amber.printing.printer;

import android.content.Context;

import cz.solmetro.amber.printing.section.BarCodePrintSection;
import cz.solmetro.amber.printing.section.CharLinePrintSection;
import cz.solmetro.amber.printing.section.CharsPrintSection;
import cz.solmetro.amber.printing.section.DayBeginSection;
import cz.solmetro.amber.printing.section.DepositWithdrawalCopySection;
import cz.solmetro.amber.printing.section.DepositWithdrawalSection;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.ImagePrintSection;
import cz.solmetro.amber.printing.section.JournalDownloadSection;
import cz.solmetro.amber.printing.section.PrintIntervalFPDSection;
import cz.solmetro.amber.printing.section.ReceiptCopySection;
import cz.solmetro.amber.printing.section.ReceiptSection;
import cz.solmetro.amber.printing.section.ReportCopySection;
import cz.solmetro.amber.printing.section.ReportSection;
import cz.solmetro.amber.printing.section.SeparatorPrintSection;
import cz.solmetro.amber.printing.section.SetDateTimeSection;
import cz.solmetro.amber.printing.section.StateRestorationPrintSection;
import cz.solmetro.amber.printing.section.TablePrintSection;
import cz.solmetro.amber.printing.template.IPrintTemplate;

/**
 * Turns a template into output of type T; each section calls back the method for its own class.
 */
public interface IPrintGenerator<T> {
    /**
     * Context for resources, such as a CharsPrintSection given a resource id.
     */
    Context getContext();

    /**
     * Produces the whole output of type T for the template.
     */
    T generate(IPrintTemplate template);

    /**
     * Receives the bar code text from getCode.
     */
    void generateSection(BarCodePrintSection section, T output);

    /**
     * Receives the symbol from getSymbol.
     */
    void generateSection(CharLinePrintSection section, T output);

    /**
     * Text from getText may hold bold and size tags, which the generator must handle.
     */
    void generateSection(CharsPrintSection section, T output);

    void generateSection(DayBeginSection section, T output);

    void generateSection(DepositWithdrawalCopySection section, T output);

    /**
     * The section may carry a custom template section from getCustomPrintTemplate.
     */
    void generateSection(DepositWithdrawalSection section, T output);

    void generateSection(GetVariableSection section, T output);

    void generateSection(ImagePrintSection section, T output);

    void generateSection(JournalDownloadSection section, T output);

    void generateSection(PrintIntervalFPDSection section, T output);

    /**
     * The section carries a custom fiscal template and a flag for whether a text copy was printed.
     */
    void generateSection(ReceiptCopySection section, T output);

    void generateSection(ReceiptSection section, T output);

    void generateSection(ReportCopySection section, T output);

    void generateSection(ReportSection section, T output);

    void generateSection(SeparatorPrintSection section, T output);

    void generateSection(SetDateTimeSection section, T output);

    void generateSection(StateRestorationPrintSection section, T output);

    void generateSection(TablePrintSection section, T output);

    /**
     * Thin and thick weights of a separator, both taking the same SeparatorPrintSection as the
     * plain overload.
     */
    void generateThinSeparator(SeparatorPrintSection section, T output);

    void generateThickSeparator(SeparatorPrintSection section, T output);
}

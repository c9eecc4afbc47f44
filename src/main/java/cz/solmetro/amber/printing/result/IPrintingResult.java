/*
 * The outcome of one print call: its type and a message.
 */
package cz.solmetro.amber.printing.result;

public interface IPrintingResult {
    PrintingResultType getType();

    String getMessage();
}

/*
 * An immutable outcome and message, stored as given without checks.
 */
package cz.solmetro.amber.printing.result;

public class DefaultPrintingResult implements IPrintingResult {
    private final PrintingResultType type;
    private final String message;

    public DefaultPrintingResult(PrintingResultType type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public PrintingResultType getType() {
        return type;
    }

    @Override
    public String getMessage() {
        return message;
    }
}

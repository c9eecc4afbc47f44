/*
 * A printer keeps the context it was built with and declares a name, its config entries, and a
 * print method that returns an outcome with a message.
 */
package cz.solmetro.amber.printing.printer;

import android.content.Context;

import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.template.IPrintTemplate;

import java.util.List;

public abstract class PrinterBase {
    private final Context context;

    protected PrinterBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract String name();

    public abstract List<PrinterConfig> configs();

    public abstract IPrintingResult print(IPrintTemplate content);
}

/*
 * Holds one character as given and hands itself to the generator's CharLinePrintSection overload,
 * which draws the line.
 */
package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;

/**
 * A full-width line of one symbol.
 */
public class CharLinePrintSection implements IPrintSection {
    private final char symbol;

    public CharLinePrintSection(char symbol) {
        this.symbol = symbol;
    }

    public char getSymbol() {
        return symbol;
    }

    @Override
    public <T> void receive(IPrintGenerator<T> generator, T output) {
        generator.generateSection(this, output);
    }
}

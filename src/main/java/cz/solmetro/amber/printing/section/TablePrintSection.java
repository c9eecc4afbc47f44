package cz.solmetro.amber.printing.section;

import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.text.TextAlignment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table whose logical row spans lineCount() text lines; line i has its own columns, and a row holds the
 * values of all its lines one after another (line 0's columns first).
 */
public class TablePrintSection implements IPrintSection {

    public static class TableColumn {
        private final CharSequence title;
        private final int relativeWidth;
        private final TextAlignment textAlignment;

        public TableColumn(CharSequence title, int relativeWidth, TextAlignment textAlignment) {
            this.title = title;
            this.relativeWidth = relativeWidth;
            this.textAlignment = textAlignment;
        }

        public CharSequence getTitle() {
            return title;
        }

        public int getRelativeWidth() {
            return relativeWidth;
        }

        public TextAlignment getTextAlignment() {
            return textAlignment;
        }
    }

    public static class TableRow {
        private final List<Object> values;

        public TableRow(Object... values) {
            this.values = Arrays.asList(values);
        }

        public List<Object> getValues() {
            return values;
        }
    }

    private final List<List<TableColumn>> columns;
    private final List<TableRow> rows;
    private final boolean printTitles;
    private final boolean printLines;
    private final char emptyChar;

    public TablePrintSection(List<List<TableColumn>> columns, List<TableRow> rows, boolean printTitles, boolean printLines, char emptyChar) {
        this.columns = columns;
        this.rows = rows;
        this.printTitles = printTitles;
        this.printLines = printLines;
        this.emptyChar = emptyChar;
    }

    public int lineCount() {
        return columns.size();
    }

    public List<TableColumn> getColumns(int line) {
        return columns.get(line);
    }

    public List<TableRow> getRows() {
        return rows;
    }

    public boolean getPrintTitles() {
        return printTitles;
    }

    public boolean getPrintLines() {
        return printLines;
    }

    public char getEmptyChar() {
        return emptyChar;
    }

    /**
     * The values of a row that belong to text line {@code line}, in the order of getColumns(line).
     */
    public List<Object> getRowValues(List<Object> values, int line) {
        int from = 0;
        for (int i = 0; i < line; ++i) {
            from += columns.get(i).size();
        }
        return values.subList(from, from + columns.get(line).size());
    }

    /**
     * Per text line, the sum of its columns' relative widths grown so that a one-character gap between
     * columns still fits in charCount: sum * charCount / (charCount - gaps), rounded up.
     */
    public List<Integer> totalRelativeWidth(int charCount) {
        List<Integer> totals = new ArrayList<>();
        for (List<TableColumn> line : columns) {
            int sum = 0;
            for (TableColumn column : line) {
                sum += column.getRelativeWidth();
            }
            totals.add((int) Math.ceil((double) sum * charCount / (charCount - (line.size() - 1))));
        }
        return totals;
    }

    @Override
    public <T> void receive(IPrintGenerator<T> generator, T output) {
        generator.generateSection(this, output);
    }
}

/*
 * Renders a print template as plain text lines of a fixed character width, all into one
 * StringBuilder. generate walks the template's sections and hands each one this generator and the
 * builder through receive, the entry point to the generateSection overloads below. Receipt, report
 * and deposit sections pass their nested templates through the same generator, so every piece of
 * text lands in one buffer in template order. Bold and size markup is stripped and long text is
 * hard-wrapped. Separators become lines of '-' or '=', and tables are laid out in fixed columns
 * whose widths AbsoluteValues computes. Bar codes and images become placeholder lines, and several
 * section types produce nothing.
 */
package cz.solmetro.amber.printing.printer.textprinter;

import android.content.Context;

import cz.solmetro.amber.common.text.RepeatedText;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.printer.IPrintGenerator;
import cz.solmetro.amber.printing.section.BarCodePrintSection;
import cz.solmetro.amber.printing.section.CharLinePrintSection;
import cz.solmetro.amber.printing.section.CharsPrintSection;
import cz.solmetro.amber.printing.section.DayBeginSection;
import cz.solmetro.amber.printing.section.DepositWithdrawalCopySection;
import cz.solmetro.amber.printing.section.DepositWithdrawalSection;
import cz.solmetro.amber.printing.section.GetVariableSection;
import cz.solmetro.amber.printing.section.IPrintSection;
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
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.ToStringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TextPrintGenerator implements IPrintGenerator<StringBuilder> {
    private Context _context;
    /**
     * Width of every output line in characters; it drives wrapping, separator and rule lines, and
     * the table column layout.
     */
    private int _charCount;

    public TextPrintGenerator(Context context, int charCount) {
        _charCount = charCount;
        _context = context;
    }


    @Override
    public Context getContext() {
        return _context;
    }


    @Override
    public StringBuilder generate(IPrintTemplate template) {
        StringBuilder builder = new StringBuilder();

        // Sections append to the shared builder one after another, so the text follows the order
        // the template returns them in.
        for (IPrintSection sec : template.getPrintSections(_context)) {
            sec.receive(this, builder);
        }

        return builder;
    }


    @Override
    public void generateSection(CharsPrintSection section, StringBuilder builder) {
        String props = section.getText(getContext()).toString();
        // Carriage returns and the bold/size tags are dropped because plain text cannot show them.
        // split discards trailing empty strings, so newlines at the very end add no blank lines,
        // while an empty text still yields one empty line.
        String lines[] = props.replaceAll("\\r", "").replaceAll("<bold>|</bold>|<size=[^>]+>|</size>", "").split("\\n");
        for (String line : lines) {

            // Hard wrap with no regard for word boundaries: with _charCount 5, "abcdefgh" becomes
            // "abcde" and then "fgh".
            while (line.length() > _charCount) {
                builder.append(line.substring(0, _charCount) + "\n");
                line = line.substring(_charCount);
            }
            builder.append(line + "\n");
        }
    }


    @Override
    public void generateSection(CharLinePrintSection section, StringBuilder builder) {
        builder.append(getLineOfChars(section.getSymbol()));
    }


    @Override
    public void generateSection(SeparatorPrintSection section, StringBuilder builder) {
        // The separator's type picks between generateThinSeparator and generateThickSeparator by
        // calling back into this generator.
        section.getType().generateSeparator(this, section, builder);
    }


    @Override
    public void generateThinSeparator(SeparatorPrintSection section, StringBuilder builder) {
        builder.append(getLineOfChars('-'));
    }


    @Override
    public void generateThickSeparator(SeparatorPrintSection section, StringBuilder builder) {
        builder.append(getLineOfChars('='));
    }


    @Override
    public void generateSection(TablePrintSection section, StringBuilder builder) {
        // Rule lines above and below the table appear only when the section asks for them;
        // printTableLine makes that check.
        printTableLine(section, builder);
        printTableData(section, builder);
        printTableLine(section, builder);
    }


    @Override
    public void generateSection(BarCodePrintSection section, StringBuilder builder) {
        // Bar codes cannot be drawn in text, so a bracketed line with the code value stands in for
        // them.
        builder.append("[BarCode: " + section.getCode() + "]\n");
    }


    @Override
    public void generateSection(ImagePrintSection section, StringBuilder builder) {
        // Images likewise become a fixed placeholder line.
        builder.append("[Image]\n");
    }


    @Override
    public void generateSection(DepositWithdrawalSection section, StringBuilder builder) {
        // The nested template is rendered by this same generator into the same builder.
        section.getCustomPrintTemplate().receive(this, builder);
    }


    /**
     * Contributes nothing to the text output.
     */
    @Override
    public void generateSection(DepositWithdrawalCopySection section, StringBuilder builder) {
    }


    @Override
    public void generateSection(ReceiptSection section, StringBuilder builder) {
        section.getCustomPrintTemplate().receive(this, builder);
    }


    @Override
    public void generateSection(ReceiptCopySection section, StringBuilder builder) {
        // The copy label goes above and below the fiscal content only when the section asks for
        // it; ReportCopySection below adds it unconditionally.
        if (section.isTextCopyPrinted()) {
            builder.append(getContext().getString(R.string.print_copy) + "\n");
        }
        section.getCustomFiscalTemplate().receive(this, builder);
        if (section.isTextCopyPrinted()) {
            builder.append(getContext().getString(R.string.print_copy) + "\n");
        }
    }


    @Override
    public void generateSection(ReportSection section, StringBuilder builder) {
        section.getCustomPrintTemplate().receive(this, builder);
    }


    @Override
    public void generateSection(ReportCopySection section, StringBuilder builder) {
        builder.append(getContext().getString(R.string.print_copy) + "\n");
        section.getCustomFiscalTemplate().receive(this, builder);
        builder.append(getContext().getString(R.string.print_copy) + "\n");
    }


    /**
     * This and each of the following section types add nothing to the text output.
     */
    @Override
    public void generateSection(JournalDownloadSection section, StringBuilder builder) {
    }


    @Override
    public void generateSection(SetDateTimeSection section, StringBuilder builder) {
    }


    @Override
    public void generateSection(GetVariableSection section, StringBuilder builder) {
    }


    @Override
    public void generateSection(StateRestorationPrintSection section, StringBuilder builder) {
    }


    @Override
    public void generateSection(PrintIntervalFPDSection section, StringBuilder builder) {
    }


    @Override
    public void generateSection(DayBeginSection section, StringBuilder builder) {
    }


    @Override
    public String toString() {
        return new ToStringHelper(this)
                .add("CharCount", _charCount)
                .toString();
    }


    private void printTableLine(TablePrintSection section, StringBuilder builder) {
        // The rule is a full-width dash line.
        if (section.getPrintLines()) {
            builder.append(getLineOfChars('-'));
        }
    }


    /**
     * A table row may span several text lines (lineCount), each with its own column list, relative
     * total width and column widths. Those widths are worked out once up front and then reused for
     * the titles and for every row.
     */
    private void printTableData(TablePrintSection section, StringBuilder builder) {
        // Fills padding inside cells only; the gaps between columns are always spaces.
        char ec = section.getEmptyChar();

        int lineCount = section.lineCount();
        List<Integer> relativeTotalWidths = section.totalRelativeWidth(_charCount);
        List<List<Integer>> totalWidths = new ArrayList<>();
        for (int i = 0; i < lineCount; ++i) {
            // Column widths in characters for text line i, scaled from the columns' relative
            // widths to _charCount.
            totalWidths.add(new AbsoluteValues(relativeTotalWidths.get(i), _charCount, section.getColumns(i)).values());
        }

        if (section.getPrintTitles()) {
            for (int i = 0; i < lineCount; ++i) {
                StringBuilderEx line = new StringBuilderEx();

                for (int j = 0; j < section.getColumns(i).size(); ++j) {
                    int width = totalWidths.get(i).get(j);
                    String s = section.getColumns(i).get(j).getTitle().toString()
                            .replaceAll("<bold>|</bold>|<size=[^>]+>|</size>", "");
                    // Overlong text is cut to the column width with its last character replaced by
                    // '#' to mark the cut: at width 5, "Quantity" becomes "Quan#".
                    if (s.length() > width) {
                        s = s.substring(0, width - 1) + "#";
                    }

                    int pad = width - s.length();

                    switch (section.getColumns(i).get(j).getTextAlignment()) {
                        case LEFT:
                            line.append(s);
                            line.append(TextUtils.repeat(ec, pad));
                            break;

                        case CENTER:
                            // Odd padding puts the extra character on the right: pad 5 gives 2
                            // before the text and 3 after.
                            int pad1 = pad / 2;
                            int pad2 = pad - pad1;
                            line.append(TextUtils.repeat(ec, pad1));
                            line.append(s);
                            line.append(TextUtils.repeat(ec, pad2));
                            break;

                        case RIGHT:
                            line.append(TextUtils.repeat(ec, pad));
                            line.append(s);
                            break;
                    }

                    if (j < section.getColumns(i).size() - 1) {
                        // The gap is _charCount divided by the line's relative total width,
                        // rounded: 32 and 16 give 2. At least one space always separates columns.
                        int margin = Math.round(1.0f / ((float) relativeTotalWidths.get(i) / (float) _charCount));
                        if (margin == 0) margin = 1;
                        line.append(TextUtils.repeat(' ', margin));
                    }
                }

                builder.append(line.toString());
                builder.append("\n");
            }
            try {
                // A full-width dash rule separates the titles from the data and is written only
                // when titles are printed.
                RepeatedText rt = new RepeatedText('-', _charCount);
                builder.append(rt.asString());
                builder.append("\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Same cell layout as for the titles, but the text comes from each row's values for text
        // line i.
        for (TablePrintSection.TableRow row : section.getRows()) {
            for (int i = 0; i < lineCount; ++i) {

                StringBuilderEx line = new StringBuilderEx();
                for (int j = 0; j < section.getColumns(i).size(); ++j) {
                    int width = totalWidths.get(i).get(j);
                    String s = section.getRowValues(row.getValues(), i).get(j).toString()
                            .replaceAll("<bold>|</bold>|<size=[^>]+>|</size>", "");
                    if (s.length() > width) {
                        s = s.substring(0, width - 1) + "#";
                    }

                    int pad = width - s.length();

                    switch (section.getColumns(i).get(j).getTextAlignment()) {
                        case LEFT:
                            line.append(s);
                            line.append(TextUtils.repeat(ec, pad));
                            break;

                        case CENTER:
                            int pad1 = pad / 2;
                            int pad2 = pad - pad1;
                            line.append(TextUtils.repeat(ec, pad1));
                            line.append(s);
                            line.append(TextUtils.repeat(ec, pad2));
                            break;

                        case RIGHT:
                            line.append(TextUtils.repeat(ec, pad));
                            line.append(s);
                            break;
                    }

                    if (j < section.getColumns(i).size() - 1) {
                        int margin = Math.round(1.0f / ((float) relativeTotalWidths.get(i) / (float) _charCount));
                        if (margin == 0) margin = 1;
                        line.append(TextUtils.repeat(' ', margin));
                    }
                }

                builder.append(line.toString());
                builder.append("\n");
            }
        }
    }


    private String getLineOfChars(char c) {
        // Every full-width line carries its own newline, so callers append the result directly.
        return TextUtils.repeat(c, _charCount) + "\n";
    }


    /**
     * Turns relative column widths into whole character counts that fill the target width,
     * together with one character per gap between columns.
     */
    private static final class AbsoluteValues {
        private final int relative;
        private final int absolute;
        private final List<TablePrintSection.TableColumn> values;

        public AbsoluteValues(int relative, int absolute, List<TablePrintSection.TableColumn> values) {
            this.relative = relative;
            this.absolute = absolute;
            this.values = values;
        }

        public List<Integer> values() {
            List<AbsoluteValue> values = new ArrayList<>();

            for (int i = 0; i < this.values.size(); ++i) {
                // Scales each relative width to characters, keeping the floor and the fraction it
                // lost: with absolute 10 and relative 3, a column of width 1 becomes 3 with
                // remainder 0.333.
                double val = (double) this.values.get(i).getRelativeWidth() * this.absolute / (double) this.relative;
                AbsoluteValue v = new AbsoluteValue();
                v.index = i;
                v.absolute = (int) Math.floor(val);
                v.reminder = val - Math.floor(val);

                values.add(v);
            }

            // Starts at the number of gaps between columns, reserving one character for each.
            double sum = this.values.size() - 1;
            for (AbsoluteValue v : values) {
                sum += v.absolute;
            }

            // distribute the leftover width to the columns with the largest rounding remainders
            if (absolute > sum) {
                // Collections.sort is stable, so ties keep column order. Handing out one character
                // per step and wrapping around also covers leftovers larger than the column count.
                // Example: absolute 10, relative 3 and two columns of width 1 give 3 and 3, with a
                // sum of 7. The three spare characters then go to columns 0, 1 and 0, for final
                // widths of 5 and 4. When the floors already reach the target, nothing is added or
                // taken away.
                Collections.sort(values, new Comparator<AbsoluteValue>() {
                    @Override
                    public int compare(AbsoluteValue lhs, AbsoluteValue rhs) {
                        return Double.compare(rhs.reminder, lhs.reminder);
                    }
                });

                int i = 0;
                for (int fill = 0; fill < absolute - sum; ++fill) {
                    values.get(i).absolute++;
                    if (++i == values.size()) i = 0;
                }
            }
            // Restores the original column order so the widths line up again with getColumns(i).
            Collections.sort(values, new Comparator<AbsoluteValue>() {
                @Override
                public int compare(AbsoluteValue lhs, AbsoluteValue rhs) {
                    return Double.compare(lhs.index, rhs.index);
                }
            });

            List<Integer> output = new ArrayList<Integer>();
            for (AbsoluteValue v : values) {
                output.add(v.absolute);
            }

            return output;
        }
    }

    /**
     * Per-column scratch record: its floored width, its original position, and the fractional part
     * lost to the floor.
     */
    private static final class AbsoluteValue {
        public int absolute;
        public int index;
        public double reminder;
    }
}

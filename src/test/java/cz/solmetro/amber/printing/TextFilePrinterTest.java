/*
 * Checks text printing under Robolectric in two ways. TextFilePrinter writes a template to a file
 * in the textprint folder of external storage and then opens a viewer for it, while
 * TextPrintGenerator on its own turns sections into a string at a fixed width. Templates are
 * lambdas that return a fixed list of sections, and table sets both of TablePrintSection's flags
 * from one boolean. The cache clearing in @Before lets each test's content URI resolve against
 * that test's own folder.
 */
package cz.solmetro.amber.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import cz.solmetro.amber.printing.config.PageLengthConfig;
import cz.solmetro.amber.printing.printer.textprinter.TextFilePrinter;
import cz.solmetro.amber.printing.printer.textprinter.TextPrintGenerator;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.section.*;
import cz.solmetro.amber.printing.section.TablePrintSection.TableColumn;
import cz.solmetro.amber.printing.section.TablePrintSection.TableRow;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.printing.text.TextAlignment;
import cz.solmetro.amber.Application;
import cz.solmetro.sfa.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TextFilePrinterTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches its roots statically, but each test gets a new external storage folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is made accessible and read with a null receiver;
        // clearing it makes FileProvider build its roots again.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static IPrintTemplate template(IPrintSection... sections) {
        // The print context is ignored; the same sections come back on every call.
        return context -> Arrays.asList(sections);
    }

    private static TablePrintSection table(boolean titlesAndLines, char empty, List<List<TableColumn>> columns, TableRow... rows) {
        // titlesAndLines fills both flags, and empty is the character that pads unused cell space.
        return new TablePrintSection(columns, Arrays.asList(rows), titlesAndLines, titlesAndLines, empty);
    }

    /**
     * Widths are percentages of the line left after the one-space gaps: with 32 characters and two
     * gaps, 30 remain, so 50% is 15. A single inner list means each row takes one text line, and
     * the bold tags are not counted in the width.
     */
    private static final List<List<TableColumn>> ITEMS = Collections.singletonList(Arrays.asList(
            new TableColumn("Item", 50, TextAlignment.LEFT),
            new TableColumn("Qty", 20, TextAlignment.CENTER),
            new TableColumn("<bold>Price</bold>", 30, TextAlignment.RIGHT)));

    @Test
    public void printsTemplateFromLauncherToFileAndOpensIt() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        IPrintingResult result = new TextFilePrinter(activity, new PageLengthConfig(activity, 32)).print(template(
                new CharsPrintSection("<bold>Receipt</bold>"),
                table(true, ' ', ITEMS, new TableRow("Oil 5W-30", 2, "1299.00"), new TableRow("Filter", 10, "89.50")),
                new BarCodePrintSection("8590001")));

        assertEquals(result.getMessage(), PrintingResultType.SUCCESS, result.getType());
        File[] files = new File(Environment.getExternalStorageDirectory(), "textprint").listFiles();
        assertEquals(1, files.length);
        // The name must be "print", eight digits, an underscore, six digits and the suffix
        // _01.txt.
        assertTrue(files[0].getName(), files[0].getName().matches("print\\d{8}_\\d{6}_01\\.txt"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        String rule = "--------------------------------";
        // widths 15, 6 and 9 plus two gaps fill the 32 characters
        assertEquals(Arrays.asList("Receipt", rule,
                "Item           " + "  Qty  " + "     Price", rule,
                "Oil 5W-30      " + "   2   " + "   1299.00",
                "Filter         " + "   10  " + "     89.50", rule,
                "[BarCode: 8590001]"), lines);
        for (int i = 2; i <= 6; i++) {
            assertEquals(lines.get(i), 32, lines.get(i).length());
        }

        // After writing, the printer is expected to start a plain-text ACTION_VIEW on a content
        // URI rather than a file path.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void generatorRules() {
        String copy = RuntimeEnvironment.getApplication().getString(R.string.print_copy);
        // At width 10 the text wraps every ten characters, the size tags are dropped, "\r\n"
        // counts as one break and the extra "\n" leaves an empty line. Separators and the char
        // line fill all ten columns.
        String out = new TextPrintGenerator(RuntimeEnvironment.getApplication(), 10).generate(template(
                new CharsPrintSection("<size=2>abcdefghijKLMNOPQRSTuvwxy</size>\r\n\nz"),
                new SeparatorPrintSection(SeparatorPrintSection.Type.THIN),
                new SeparatorPrintSection(SeparatorPrintSection.Type.THICK),
                new CharLinePrintSection('*'),
                new ImagePrintSection(),
                new ReceiptSection(new CharsPrintSection("R")),
                new ReceiptCopySection(new CharsPrintSection("R1"), false),
                new ReceiptCopySection(new CharsPrintSection("R2"), true),
                new ReportCopySection(new CharsPrintSection("Z")),
                new DepositWithdrawalCopySection(), new DayBeginSection(), new JournalDownloadSection(),
                // a row spans two text lines; overlong text is cut with '#'
                table(false, '.', Arrays.asList(
                        Arrays.asList(new TableColumn("A", 60, TextAlignment.LEFT), new TableColumn("B", 40, TextAlignment.RIGHT)),
                        Collections.singletonList(new TableColumn("C", 100, TextAlignment.CENTER))),
                        new TableRow("ab", "cd", "e"), new TableRow("abcdefgh", "x", "y")))).toString();

        // In the table, 60% and 40% of the nine columns left after one gap give 5 and 4, so "ab"
        // becomes "ab..." and "abcdefgh" is cut to "abcd#"; the single-column second line centres
        // e in ten dots.
        assertEquals(String.join("\n", "abcdefghij", "KLMNOPQRST", "uvwxy", "", "z",
                "----------", "==========", "**********", "[Image]", "R", "R1", copy, "R2", copy, copy, "Z", copy,
                "ab... ..cd", "....e.....", "abcd# ...x", "....y.....") + "\n", out);
    }

    @Test
    public void printerReportsMissingViewerAndUnwritableFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextFilePrinter printer = new TextFilePrinter(activity, new PageLengthConfig(activity, 32));

        // With activity checks on, the viewer start finds no app for the intent, yet the file is
        // already written, so the result is FAIL with a message naming the file.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IPrintingResult noViewer = printer.print(template(new CharsPrintSection("x")));
        File written = new File(Environment.getExternalStorageDirectory(), "textprint").listFiles()[0];
        assertEquals(PrintingResultType.FAIL, noViewer.getType());
        assertEquals(activity.getString(R.string.print_to_file_success_no_activity, written.getPath()), noViewer.getMessage());

        File folder = new File(Environment.getExternalStorageDirectory(), "textprint");
        for (File f : folder.listFiles()) {
            assertTrue(f.delete());
        }
        // The folder is replaced by a plain file of the same name, so the printer cannot write
        // into textprint.
        assertTrue(folder.delete() && folder.createNewFile());
        IPrintingResult blocked = printer.print(template(new CharsPrintSection("x")));
        assertEquals(PrintingResultType.FAIL, blocked.getType());
        // The detail formatted into the message is not known here, so only the text in front of
        // the argument is compared, obtained by formatting with an empty string.
        assertTrue(blocked.getMessage(), blocked.getMessage().startsWith(activity.getString(R.string.print_to_file_error, "")));
    }
}

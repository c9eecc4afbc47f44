/*
 * Saves print jobs as plain text files rather than sending them to a device. print renders the
 * template with TextPrintGenerator at the line width held by the page-length config. It writes the
 * text to a new, uniquely named .txt file in a textprint folder on external storage. If the
 * show-file config is on, it then opens that file in a text viewer through a FileProvider content
 * URI. The outcome comes back as a SUCCESS or FAIL result whose localized message carries the file
 * path or the error text.
 */
package cz.solmetro.amber.printing.printer.textprinter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.PageLengthConfig;
import cz.solmetro.amber.printing.config.PrinterConfig;
import cz.solmetro.amber.printing.config.PrinterTestPageConfig;
import cz.solmetro.amber.printing.config.ShowFileConfig;
import cz.solmetro.amber.printing.printer.PageLengthPrinter;
import cz.solmetro.amber.printing.printer.PrinterBase;
import cz.solmetro.amber.printing.result.DefaultPrintingResult;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.result.PrintingResultType;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.utils.ToStringHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TextFilePrinter extends PrinterBase implements PageLengthPrinter {

    /**
     * Decides whether print opens the written file in a viewer app after saving it.
     */
    private final ShowFileConfig sfConfig;
    /**
     * Its value is the line width in characters that is handed to TextPrintGenerator.
     */
    private final PageLengthConfig plConfig;

    /**
     * Builds the show-file setting from the same context, so callers only have to supply the page
     * length.
     */
    public TextFilePrinter(Context context, PageLengthConfig pageLengthConfig) {
        this(context, pageLengthConfig, new ShowFileConfig(context));
    }

    public TextFilePrinter(Context context, PageLengthConfig pageLengthConfig, ShowFileConfig sfConfig) {
        super(context);
        this.plConfig = pageLengthConfig;
        this.sfConfig = sfConfig;
    }

    @Override
    public String name() {
        return getContext().getString(R.string.text_file_printer_title);
    }

    @Override
    public PageLengthConfig pageLengthConfig() {
        return plConfig;
    }

    @Override
    public List<PrinterConfig> configs() {
        // The list is built fresh on every call, and so is the test-page config in it.
        List<PrinterConfig> configs = new ArrayList<>();
        configs.add(plConfig);
        configs.add(sfConfig);
        configs.add(new PrinterTestPageConfig());
        return configs;
    }

    @Override
    public IPrintingResult print(IPrintTemplate content) {
        // The whole document is rendered in memory before any file is touched; this call sits
        // outside the try, so an exception here propagates instead of becoming a FAIL result.
        StringBuilder sb = new TextPrintGenerator(getContext(), plConfig.value()).generate(content);
        File file = null;
        OutputStream os = null;
        try {
            file = getNewFileName();

            os = new BufferedOutputStream(new FileOutputStream(file));
            // getBytes() with no argument encodes with the platform default charset.
            os.write(sb.toString().getBytes());
            // Closing here flushes the buffered bytes before another app is asked to read the
            // file; the finally block closes the stream as well, covering paths where an exception
            // skipped this line.
            os.close();

            if (sfConfig.value()) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                // The authority must match a FileProvider declared for this package; getUriForFile
                // throws IllegalArgumentException for a file outside that provider's configured
                // paths, and that lands in the generic catch below.
                Uri fileUri = FileProvider.getUriForFile(getContext(),
                        getContext().getPackageName() + ".fileprovider",
                        file);
                intent.setDataAndType(fileUri, "text/plain");
                // Grants the launched viewer temporary read and write access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    getContext().startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // The file has already been written at this point, but with no app able to
                    // show it the result is FAIL, with the file path in the message.
                    return new DefaultPrintingResult(PrintingResultType.FAIL,
                            getContext().getString(R.string.print_to_file_success_no_activity, file.getPath()));
                }
            }

            return new DefaultPrintingResult(PrintingResultType.SUCCESS,
                    getContext().getString(R.string.print_to_file_success, file.getPath()));
        } catch (Exception e) {
            // Any failure while naming, writing or sharing the file is logged and reported as FAIL
            // with the exception's message instead of being thrown.
            LogMessage.logException("Printing", "TextFilePrinter.print", e);
            return new DefaultPrintingResult(PrintingResultType.FAIL,
                    getContext().getString(R.string.print_to_file_error, e.getMessage()));
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).toString();
    }

    /**
     * Makes sure the textprint folder exists and returns a path there that does not exist yet; the
     * file itself is created later by the FileOutputStream.
     */
    private File getNewFileName() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

        String folderName = Environment.getExternalStorageDirectory().getPath() + File.separator + "textprint";
        File folder = new File(folderName);
        if (!folder.exists()) {
            folder.mkdir();
        }

        // The timestamp only has second resolution, so a sequence number is appended to keep names
        // apart.
        String fileNameBase = "print" + fmt.format(new Date());

        File file;
        int no = 0;

        // pick the first free sequence number for this timestamp
        do {
            // Counting starts at 01: a second print within the same second finds
            // print<stamp>_01.txt taken and gets _02, and numbers above 99 grow to three digits.
            no++;
            file = new File(folderName, fileNameBase + "_" + String.format("%02d", no) + ".txt");
        } while (file.exists());

        return file;
    }
}

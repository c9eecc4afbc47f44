package cz.solmetro.amber.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes every uncaught exception to a file of its own, then hands it to the previous handler.
 */
public class LoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final String FILE_EXTENSION = ".stacktrace";

    private static final LoggingUncaughtExceptionHandler instance = new LoggingUncaughtExceptionHandler();

    /**
     * Set while a thread's exception is handled, so a chain of handlers that leads back here ends.
     */
    private static final ThreadLocal<Boolean> handling = new ThreadLocal<>();

    private Thread.UncaughtExceptionHandler previous;
    private String filePath;

    public static LoggingUncaughtExceptionHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        filePath = new File(context.getFilesDir(), "stacktraces").getPath();
        new File(filePath).mkdirs();
        // The previous handler is taken once: taking it again could make a cycle through a handler
        // that was installed after this one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            if (previous == null) {
                previous = Thread.getDefaultUncaughtExceptionHandler();
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (handling.get() != null) {
            return;
        }
        handling.set(true);
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + FILE_EXTENSION;
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(filePath, name)))) {
            writer.println("Thread: " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("UncaughtException", "Cannot write the stack trace", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
        handling.remove();
    }

    /**
     * The names of the written files, newest first.
     */
    public List<String> getErrorFileList() {
        String[] names = new File(filePath).list((dir, name) -> name.endsWith(FILE_EXTENSION));
        List<String> list = new ArrayList<>(names == null ? Collections.<String>emptyList() : Arrays.asList(names));
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }

    public boolean isThereAnyErrorFile() {
        return !getErrorFileList().isEmpty();
    }
}

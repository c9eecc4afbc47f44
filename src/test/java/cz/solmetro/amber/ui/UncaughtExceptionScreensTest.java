/*
 * Robolectric tests of the crash-file screens. `crash` throws from a fresh thread so the handler
 * writes a file, and `rowOf` finds the list row whose file contains the message. The first test
 * follows the menu to the list activity, then an item click to the detail activity, and checks the
 * file-name extra and the shown text. The second runs with the sw800dp qualifier and expects the
 * click to start no activity. It instead expects the detail TextView inside the list activity to
 * update.
 */
package cz.solmetro.amber.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.ui.uncaughtexception.UncaughtExceptionDetailActivity;
import cz.solmetro.amber.ui.uncaughtexception.UncaughtExceptionListActivity;
import cz.solmetro.amber.utils.LoggingUncaughtExceptionHandler;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * J2: an uncaught exception is written to a file; the launcher opens the list of the files and a
 * click shows the file (in its own activity on a phone, beside the list on a large screen).
 */
@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionScreensTest {

    @Test
    public void listsTheCrashFileAndShowsIt() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        crash("boom in a worker");

        shadowOf(main).clickMenuItem(R.id.menu_uncaught_exceptions);
        final Intent listIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(UncaughtExceptionListActivity.class.getName(), listIntent.getComponent().getClassName());
        final UncaughtExceptionListActivity list = Robolectric.buildActivity(UncaughtExceptionListActivity.class, listIntent).setup().get();
        final ListView rows = list.findViewById(android.R.id.list);
        // The row is found by file content, not by position, because other files may be listed
        // too.
        final int row = rowOf(rows, "boom in a worker");

        shadowOf(rows).performItemClick(row);
        final Intent detailIntent = shadowOf(list).getNextStartedActivity();
        final String fileName = detailIntent.getStringExtra(UncaughtExceptionDetailActivity.EXTRA_FILE_NAME);
        // The extra carries the file name exactly as the adapter item holds it.
        assertEquals(rows.getAdapter().getItem(row), fileName);
        final UncaughtExceptionDetailActivity detail = Robolectric.buildActivity(UncaughtExceptionDetailActivity.class, detailIntent).setup().get();
        final String text = ((TextView) detail.findViewById(R.id.lblText)).getText().toString();
        // The text must hold the exception in "class: message" form.
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom in a worker"));
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void showsTheSelectedFileBesideTheListOnALargeScreen() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        crash("first");
        crash("second");

        // Built without an intent. Nothing is selected yet, so lblText shows
        // select_record_to_show.
        final ActivityController<UncaughtExceptionListActivity> controller = Robolectric.buildActivity(UncaughtExceptionListActivity.class).setup();
        final UncaughtExceptionListActivity list = controller.get();
        final TextView detail = list.findViewById(R.id.lblText);
        assertEquals(list.getString(R.string.select_record_to_show), detail.getText().toString());

        final ListView rows = list.findViewById(android.R.id.list);
        // newest first
        assertTrue(rowOf(rows, "second") < rowOf(rows, "first"));
        shadowOf(rows).performItemClick(rowOf(rows, "second"));
        // On the large layout the click must not start the detail activity.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(detail.getText().toString().contains("second"));
    }

    /**
     * The row of the file that holds the message (threads left over by other tests may add files).
     */
    private static int rowOf(final ListView rows, final String message) throws Exception {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Adapter items are file names relative to the handler's file directory.
            final File file = new File(LoggingUncaughtExceptionHandler.getInstance().getFilePath(), (String) rows.getAdapter().getItem(i));
            // Searching for ": " plus the message matches the "class: message" line, for example
            // "IllegalStateException: second".
            if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(": " + message)) {
                return i;
            }
        }
        // No matching file fails the test and names the missing message.
        throw new AssertionError("no file with " + message);
    }

    private static void crash(final String message) throws InterruptedException {
        // The exception is not caught inside the worker, so it goes to the thread's uncaught
        // exception handling.
        final Thread worker = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        worker.start();
        // The uncaught handler runs on the dying thread before it ends, so the file exists once
        // join returns.
        worker.join();
        // file names are stamped to the millisecond
        Thread.sleep(5);
        // Runs anything that was posted to the main looper during the crash.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

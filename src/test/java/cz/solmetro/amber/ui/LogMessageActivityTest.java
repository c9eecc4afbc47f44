/*
 * Robolectric test that starts MainActivity, logs two messages through LogMessage's static methods
 * and clicks the log menu item. It then builds LogMessageActivity from the intent that the click
 * started. Each adapter item is read as a LogMessage to check the order, and one row is rendered
 * to check its texts and that the empty label is gone.
 */
package cz.solmetro.amber.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.logmessage.LogMessageActivity;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J3: messages logged through LogMessage are listed, newest first, by the log screen the launcher
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LogMessageActivityTest {

    @Test
    public void listsTheLoggedMessagesNewestFirst() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logged in this order, so the order assertion relies on the list putting the later entry
        // before the earlier one.
        LogMessage.logInfo("LogTest", "the older message");
        LogMessage.logWarning("the newer message");

        shadowOf(main).clickMenuItem(R.id.menu_log_messages);
        // Robolectric only records the started activity, so the recorded intent is used to build
        // the log screen.
        final Intent intent = shadowOf(main).getNextStartedActivity();
        final LogMessageActivity log = Robolectric.buildActivity(LogMessageActivity.class, intent).setup().get();

        final ListView list = log.findViewById(R.id.lstLogMessages);
        final List<String> messages = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            messages.add(((LogMessage) list.getAdapter().getItem(i)).getMessage());
        }
        // indexOf gives -1 for an absent message, and the message list is printed when an
        // assertion fails.
        assertTrue(messages.toString(), messages.indexOf("the newer message") < messages.indexOf("the older message"));
        assertTrue(messages.indexOf("the older message") >= 0);

        // A null convertView makes the adapter build a fresh row for the older message.
        final View row = list.getAdapter().getView(messages.indexOf("the older message"), null, list);
        final List<String> texts = new ArrayList<>();
        collect(row, texts);
        assertTrue(texts.toString(), texts.contains("LogTest"));
        assertTrue(texts.toString(), texts.contains("the older message"));
        // The list has items, so the empty label must be GONE.
        assertEquals(View.GONE, log.findViewById(R.id.lblEmpty).getVisibility());
    }

    /**
     * Collects the text of every TextView in the tree, whatever its visibility.
     */
    private static void collect(final View view, final List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

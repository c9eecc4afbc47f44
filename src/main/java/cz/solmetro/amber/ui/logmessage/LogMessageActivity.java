/*
 * Shows the stored log messages in a list with a label for the empty state, and reloads them from
 * the database each time the activity resumes. Each row shows the type with the date and time,
 * then the category, then the message text, which is hidden when empty.
 */
package cz.solmetro.amber.ui.logmessage;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.DateString;

import java.text.DateFormat;

/**
 * Lists the messages of the log table (tblLogMessage), newest first: type and time, category,
 * message.
 */
public class LogMessageActivity extends FragmentActivityBase {
    @IView
    private ListView lstLogMessages;
    @IView
    private TextView lblEmpty;

    /**
     * The context suppliers return this activity when they are called at bind time. The row is
     * given no actions, so its bar stays hidden. The date part follows the device date setting,
     * while the time part uses the default medium time format.
     */
    private final SimpleAdapter<LogMessage> adapter = new SimpleAdapter<>(new StandardListItemControl<>(() -> this,
        new DetailsListItemControl<>(
            new MainRowListItemControl<>(message -> String.valueOf(message.getType()),
                message -> new DateString<LogMessage>(() -> this, LogMessage::getDate).apply(message) + " "
                    + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(message.getDate())),
            new InfoTextListItemControl<>(LogMessage::getCategory),
            new LongTextListItemControl<>(LogMessage::getMessage))));

    @Override
    protected int getLayoutResId() {
        return R.layout.log_message_activity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list shows the empty label whenever the adapter has no items.
        lstLogMessages.setEmptyView(lblEmpty);
        lstLogMessages.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Rows are sorted newest first by date, with rank descending as the tie-break for
            // equal dates. The query runs on every resume, so messages logged elsewhere appear
            // when the user returns.
            adapter.setItems(Application.getInstance().getDao(LogMessage.class).getDbDao().queryBuilder()
                .orderBy(LogMessage.COLUMN_DATE, false).orderBy(LogMessage.COLUMN_RANK, false).query());
        } catch (final Exception e) {
            // If the query fails, setItems is never reached, so the list keeps its previous items,
            // and the failure is itself logged as a message.
            LogMessage.logException(e);
        }
    }
}

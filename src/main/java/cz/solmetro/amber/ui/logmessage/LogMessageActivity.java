package cz.solmetro.amber.ui.logmessage;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.filters.LogMessageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the log messages of the database: date, category and text.
 */
public class LogMessageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        for (LogMessage message : Application.getInstance().getDao(LogMessage.class).getByFilter(new LogMessageFilter())) {
            rows.add(message.getDate() + " " + message.getCategory() + "\n" + message.getMessage());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}

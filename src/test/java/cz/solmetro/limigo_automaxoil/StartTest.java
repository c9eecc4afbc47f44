/*
 * A single Robolectric test first checks the application type and that MainActivity sets up. It
 * then asks DbAdapter for the database and checks the file name. It also checks that sqlite_master
 * lists exactly one table for each class registered with the DAO manager. Finally it logs a
 * message and reads it back through the LogMessage DAO.
 */
package cz.solmetro.limigo_automaxoil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.database.Cursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J1: the app starts as LimigoApp, the launcher opens and the first getDb() creates the tenant database.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAndCreatesTheTenantDatabase() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LimigoApp);
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());

        // This is the first database access here, and the file must exist after it.
        String path = DbAdapter.getInstance().getDb().getDatabasePath();
        assertTrue(path.endsWith("sfa_single.sqlite"));
        for (Class<?> type : SfaApp.getInstance().getDaoManager().getRegisteredClasses()) {
            // The table name is derived by ORMLite from the entity class.
            String table = com.j256.ormlite.table.DatabaseTableConfig.extractTableName(type);
            // Exactly one sqlite_master row means the table exists. The class doubles as the
            // failure message, and try-with-resources closes each cursor.
            try (Cursor c = DbAdapter.getInstance().getDb().getCursor(
                    "SELECT name FROM sqlite_master WHERE type = 'table' AND name = '" + table + "'",
                    StatementBuilder.StatementType.SELECT)) {
                assertEquals(table, 1, c.getCount());
            }
        }

        assertTrue(new File(path).exists());

        LogMessage.logInfo("StartTest", "started");
        // An empty LogMessageFilter reads the stored messages, and anyMatch tolerates messages
        // logged earlier.
        List<LogMessage> messages = SfaApp.getInstance().getDao(LogMessage.class).getByFilter(new cz.solmetro.amber.filters.LogMessageFilter());
        assertTrue(messages.stream().anyMatch(m -> "started".equals(m.getMessage())));
    }
}

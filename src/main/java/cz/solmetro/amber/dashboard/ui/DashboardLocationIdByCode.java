/*
 * Resolves a location code to its row id on every call, reading the code value first and matching
 * active rows only.
 */
package cz.solmetro.amber.dashboard.ui;

import android.database.Cursor;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;

import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * The id of the active dashboard location with the given code.
 */
public final class DashboardLocationIdByCode implements Value<UUID> {

    private final Value<String> code;

    public DashboardLocationIdByCode(final Value<String> code) {
        this.code = code;
    }

    @Override
    public UUID value() throws Exception {
        final String code = this.code.value();
        try (Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery("SELECT id FROM tblDashboardLocation WHERE code = ? AND state = 'A'", new String[] {code})) {
            // A code with no active row throws rather than giving null; with several matching
            // rows, the first one returned wins.
            if (!cursor.moveToFirst()) throw new NoSuchElementException("There is no dashboard location: code = '" + code + '\'');
            return UUID.fromString(cursor.getString(0));
        }
    }
}

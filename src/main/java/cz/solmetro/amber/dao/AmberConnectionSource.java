package cz.solmetro.amber.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.AndroidConnectionSource;

/**
 * The connection source of a tenant database.
 */
public class AmberConnectionSource extends AndroidConnectionSource {
    public AmberConnectionSource(SQLiteOpenHelper helper) {
        super(helper);
    }
}

/*
 * Holds code and value settings from tblSettingCore and offers static lookups by code that query
 * the database on every call; the default currency is one such setting, read under the
 * DefaultCurrency code.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named application setting delivered by the server.
 */
@DatabaseTable(tableName = "tblSettingCore")
public class SettingCore extends SfaEntity {
    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_CURRENCY = "DefaultCurrency";

    @DatabaseField(columnName = "code", index = true)
    private String _code;
    @DatabaseField(columnName = "value")
    private String _value;

    public String getCode() { return _code; }
    public String getValue() { return _value; }
    /**
     * Parses the text as an SfaDecimal on each call; returns null only when no value is stored.
     */
    public SfaDecimal getValueDecimal() { return _value == null ? null : new SfaDecimal(_value); }

    /**
     * The value of the setting with the given code, or null when there is none.
     */
    public static String getValue(String code) {
        try {
            // Takes the first row whose code matches; if several rows share a code, which one
            // comes first is up to the database.
            SettingCore setting = cz.solmetro.amber.Application.getInstance().getDao(SettingCore.class)
                    .getDbDao().queryBuilder().where().eq("code", code).queryForFirst();
            return setting == null ? null : setting._value;
        } catch (java.sql.SQLException e) {
            // Rethrown as the unchecked Android SQLException with the same message, so callers
            // need no throws clause.
            throw new android.database.SQLException(e.getMessage());
        }
    }

    public static String getDefaultCurrency() {
        String currency = getValue(DEFAULT_CURRENCY);
        // A missing setting yields an empty string, so the leading-space variant then returns a
        // single space.
        return currency == null ? "" : currency;
    }

    public static String getDefaultCurrencyWithLeadingSpace() {
        return " " + getDefaultCurrency();
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _code = JsonUtility.GetString(json, "Code", false);
        _value = JsonUtility.GetString(json, "Value", true);
    }
}

/*
 * Maps one day of a country's calendar to a row of tblCalendarDay and fills it from a server JSON
 * object; the getters only return what updateFromJson last stored.
 */
package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblCalendarDay")
public class CalendarDay extends SfaEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "country_id")
    private UUID _countryId;
    /**
     * Uses the SfaDateType persister because SfaDate is not a type ORMLite can persist on its own.
     */
    @DatabaseField(columnName = "calendar_date", persisterClass = cz.solmetro.amber.dao.SfaDateType.class)
    private SfaDate _calendarDate;
    @DatabaseField(columnName = "is_working_day")
    private boolean _isWorkingDay;

    public UUID getCountryId() { return _countryId; }
    public SfaDate getCalendarDate() { return _calendarDate; }
    public boolean isWorkingDay() { return _isWorkingDay; }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _countryId = JsonUtility.GetUUID(json, "CountryId", true);
        _calendarDate = JsonUtility.GetSfaDate(json, "CalendarDate", true);
        // GetBoolean may return null; that case is read as false, so a day counts as working only
        // when the JSON says true.
        Boolean working = JsonUtility.GetBoolean(json, "IsWorkingDay", true);
        _isWorkingDay = working != null && working;
    }
}

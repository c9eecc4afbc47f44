/*
 * Each getter first calls isNull, then reads the key with the matching JSONObject getter and
 * converts the value to a UUID, SfaDecimal, Date, SfaDate or ISfaEnum constant. The date and enum
 * conversions go through DateUtils and EnumUtils.
 */
package cz.solmetro.amber.utils;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads typed values from the server's JSON. A missing or null value gives null when nullable is
 * true and a JSONException otherwise.
 */
public final class JsonUtility {
    private JsonUtility() {
    }

    private static boolean isNull(JSONObject json, String key, boolean nullable) throws JSONException {
        // JSONObject.isNull is true both when the key is absent and when it holds JSON null.
        if (json.isNull(key)) {
            if (nullable) {
                return true;
            }
            throw new JSONException("Value " + key + " is missing");
        }
        return false;
    }

    public static String GetString(JSONObject json, String key) throws JSONException {
        // The two-argument form treats the value as optional.
        return GetString(json, key, true);
    }

    public static String GetString(JSONObject json, String key, boolean nullable) throws JSONException {
        // getString turns numbers and booleans into their text, so a numeric field is read as a
        // string.
        return isNull(json, key, nullable) ? null : json.getString(key);
    }

    public static UUID GetUUID(JSONObject json, String key, boolean nullable) throws JSONException {
        // UUID.fromString throws IllegalArgumentException, not JSONException, when an id is
        // malformed.
        return isNull(json, key, nullable) ? null : UUID.fromString(json.getString(key));
    }

    public static Integer GetInteger(JSONObject json, String key, boolean nullable) throws JSONException {
        // getInt also accepts numeric strings and truncates doubles, so "12" and 12.9 both give
        // 12.
        return isNull(json, key, nullable) ? null : json.getInt(key);
    }

    public static Boolean GetBoolean(JSONObject json, String key, boolean nullable) throws JSONException {
        return isNull(json, key, nullable) ? null : json.getBoolean(key);
    }

    public static SfaDecimal GetSfaDecimal(JSONObject json, String key, boolean nullable) throws JSONException {
        return isNull(json, key, nullable) ? null : new SfaDecimal(json.getString(key));
    }

    public static Date GetDate(JSONObject json, String key, boolean nullable) throws JSONException {
        // A malformed date throws IllegalArgumentException from DateUtils rather than
        // JSONException.
        return isNull(json, key, nullable) ? null : DateUtils.getDateFromAspJson(json.getString(key));
    }

    public static SfaDate GetSfaDate(JSONObject json, String key, boolean nullable) throws JSONException {
        // The text "null" also gives null here, even when nullable is false, because only a JSON
        // null fails isNull.
        return isNull(json, key, nullable) ? null : DateUtils.getSfaDateFromAspJson(json.getString(key));
    }

    public static <T extends ISfaEnum> T GetEnum(JSONObject json, String key, boolean nullable, Class<T> type) throws JSONException {
        if (isNull(json, key, nullable)) {
            return null;
        }
        // Only the first character of the text is matched; an empty string gives null and so
        // throws below.
        T value = EnumUtils.valueToEnum(type, json.getString(key));
        if (value == null) {
            throw new JSONException("Unknown value of " + key + ": " + json.getString(key));
        }
        return value;
    }
}

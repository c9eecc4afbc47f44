/*
 * Holds settings as static fields that the application assigns at start-up, and reads and writes
 * the user's settings in the default SharedPreferences. The context field must be assigned before
 * any accessor runs, since every one reaches the preferences through it. Setters commit
 * synchronously.
 */
package cz.solmetro.amber.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.UUID;

/**
 * Static settings of the application and accessors over the default SharedPreferences.
 */
public class SfaPreferences {
    /**
     * Full keys in the default preferences file, shared by any other code writing there.
     */
    public static final String USERNAME = "cz.solmetro.amber.common.Username";
    public static final String PASSWORD = "cz.solmetro.amber.common.Password";
    public static final String CURRENT_TENANT = "cz.solmetro.amber.common.CurrentTenant";
    public static final String CUSTOM_SERVER_URL = "cz.solmetro.amber.common.CustomServerUrl";
    public static final String LAST_SYNC = "cz.solmetro.amber.common.LastSync";
    public static final String LANGUAGE = "cz.solmetro.amber.common.Language";
    public static final String ARES_URL = "cz.solmetro.amber.common.AresUrl";

    /**
     * Must be assigned before preferences() or getAppVersionCode is called.
     */
    public static Context context;
    public static boolean debugMode;
    public static String appNamespace;
    public static Class<?> rIdClass;
    public static String captionFormat = "%s";

    protected static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getAppVersionCode() {
        try {
            // Any failure, including a missing context, yields 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getUsername() {
        return preferences().getString(USERNAME, "");
    }

    public static void setUsername(String value) {
        // commit writes to disk before returning and blocks the calling thread; its success result
        // is ignored.
        preferences().edit().putString(USERNAME, value).commit();
    }

    public static String getPassword() {
        return preferences().getString(PASSWORD, "");
    }

    public static void setPassword(String value) {
        preferences().edit().putString(PASSWORD, value).commit();
    }

    public static UUID getCurrentTenant() {
        // Null when no tenant is stored; a stored value that is not a UUID makes fromString throw
        // IllegalArgumentException.
        String value = preferences().getString(CURRENT_TENANT, null);
        return value == null ? null : UUID.fromString(value);
    }

    public static void setCurrentTenant(UUID tenantId) {
        // Passing null to putString removes the key, so a later read returns null.
        preferences().edit().putString(CURRENT_TENANT, tenantId == null ? null : tenantId.toString()).commit();
    }

    public static String getCustomServerUrl() {
        return preferences().getString(CUSTOM_SERVER_URL, "");
    }

    public static void setCustomServerUrl(String value) {
        preferences().edit().putString(CUSTOM_SERVER_URL, value).commit();
    }

    /**
     * The time of the last finished synchronization, or null when there was none.
     */
    public static Date getLastSync() {
        // 0 stands for no synchronization, so setLastSync(null) reads back as null, and so would a
        // time of exactly zero.
        long value = preferences().getLong(LAST_SYNC, 0);
        return value == 0 ? null : new Date(value);
    }

    public static void setLastSync(Date value) {
        preferences().edit().putLong(LAST_SYNC, value == null ? 0 : value.getTime()).commit();
    }

    /**
     * Base address of the ARES register service (darv_res.cgi and ares_es.cgi are under it).
     */
    public static String getAresUrl() {
        // The default is used until another address is stored under ARES_URL.
        return preferences().getString(ARES_URL, "https://wwwinfo.mfcr.cz/cgi-bin/ares/");
    }

    /**
     * A language code, or "def" for the system language.
     */
    public static String getLanguage() {
        return preferences().getString(LANGUAGE, "def");
    }

    /**
     * Forgets the user, the password, the current tenant and the last synchronization.
     */
    public static void resetSynchronizationSetup() {
        // The custom server URL and the language are kept.
        preferences().edit().remove(USERNAME).remove(PASSWORD).remove(CURRENT_TENANT).remove(LAST_SYNC).commit();
    }
}

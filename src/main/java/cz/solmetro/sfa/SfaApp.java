/*
 * Base application class that keeps a static reference to itself, sets up tenant databases and
 * applies the chosen UI language. The constructor stores the instance and context, lets a subclass
 * set preferences, and points the log paths at shared external storage. onCreate then initialises
 * tenants, forces the overflow menu, sets the picture path, caption format and crash handler, and
 * applies the language preference. clearTenants wipes the tenant databases, rebuilds the tenants
 * and broadcasts the change locally. The static helpers read instance, so they only work after the
 * constructor has run.
 */
package cz.solmetro.sfa;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;
import android.view.ViewConfiguration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaLog;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.dao.SingleTenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.LoggingUncaughtExceptionHandler;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.dao.SfaDbFactory;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.service.locationtracking.LocationTrackingService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SfaApp extends Application {
    public static final String ACTION_DATA_DELETED = "cz.solmetro.sfa.SfaApp.DataDeleted";

    public static final String PUBLIC_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath() +
            File.separator + "limiGo" + File.separator + "files";

    public static final String LOGFILE_PATH = Environment.getExternalStorageDirectory().getPath() +
            File.separator + "limiGo" + File.separator + "log" + File.separator + "sfalog.txt";
    // Components ////////////////////////////////////////////////////////////

    private static SfaApp instance;


    private Locale locale = null;
    private Locale systemLocale = null;


    // Methods ///////////////////////////////////////////////////////////////

    public SfaApp() {
        // Assigned first so that getContext works in code that runs during setPreferences.
        instance = this;
        SfaPreferences.context = this;
        setPreferences();
        LogMessage.LOG_FILENAME = SfaLog.LOGFILE_PATH = LOGFILE_PATH;
    }

    /**
     * Resets the adapter, then picks the master tenant when is_multitenant is true, otherwise the
     * single tenant. Only the single-tenant branch replaces the tenants list, with one entry.
     */
    public static void initTenants() {
        DbAdapter.resetInstance();

        ITenant tenant;
        if (instance.getResources().getBoolean(R.bool.is_multitenant)) {
            tenant = MasterTenant.getInstance();
        } else {
            tenant = SingleTenant.getInstance();

            instance.tenants = new ArrayList<>();
            instance.tenants.add(tenant);
        }

        DbAdapter.initInstance(new SfaDbFactory(), tenant);
    }

    /**
     * Tracking is stopped and cached day info is cleared before the databases are deleted. Tenants
     * are rebuilt before the broadcasts so that receivers see the new state. The broadcasts are
     * sent even when deletion returns false.
     */
    public static boolean clearTenants(Context context, boolean withPreferences) {
        if (withPreferences)
            SfaPreferences.resetSynchronizationSetup();

        Intent intent = new Intent(context, LocationTrackingService.class);
        context.stopService(intent);
        cz.solmetro.sfa.common.SfaPreferences.setLocationTrackingIsActive(false);
        UserDayInfoProxy.clear();
        // Read before initTenants replaces the list, so the old tenants' databases are the ones
        // deleted.
        List<ITenant> tenants = getAllTenants();
        boolean result = DbAdapter.getInstance().deleteDatabases(tenants);

        initTenants();
        updateTenants();

        intent = new Intent("cz.solmetro.amber.sync.SyncService.TenantsUpdated");
        LocalBroadcastManager.getInstance(SfaApp.getContext()).sendBroadcast(intent);

        intent = new Intent(ACTION_DATA_DELETED);
        LocalBroadcastManager.getInstance(SfaApp.getContext()).sendBroadcast(intent);

        return result;
    }

    // Methods ///////////////////////////////////////////////////////////////

    public static Context getContext() {
        return instance;
    }

    public static SfaApp getInstance() {
        return instance;
    }

    /**
     * Creates only the shared files folder, not the subfolder; for example "pics" yields
     * PUBLIC_STORAGE_PATH/pics.
     */
    public static String getStoragePath(String subfolderName) {
        File storagePath = new File(PUBLIC_STORAGE_PATH);
        if (!storagePath.exists())
            storagePath.mkdirs();

        return PUBLIC_STORAGE_PATH + File.separator + subfolderName;
    }

    /**
     * Returns 0, or "" for the name, when package info cannot be read.
     */
    public static int getAppVersionCode() {
        PackageInfo pi = getPackageInfo();
        return pi != null ? pi.versionCode : 0;
    }

    public static String getAppVersionName() {
        PackageInfo pi = getPackageInfo();
        return pi != null ? pi.versionName : "";
    }

    private static PackageInfo getPackageInfo() {
        PackageManager pm = SfaApp.getContext().getPackageManager();
        PackageInfo pi = null;
        // Version
        try {
            pi = pm.getPackageInfo(SfaApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SfaDemoApp", "Error getting version");
        }

        return pi;
    }

    public static String getResString(int resId) {
        return getContext().getString(resId);
    }

    public SfaConfig getSfaConfig() {
        return (SfaConfig) getConfig("cz.solmetro.sfa.config.SfaConfig");
    }

    protected void setPreferences() {
    }

    // Inheritance ///////////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();

        initTenants();

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection sets sHasPermanentMenuKey to false, so the overflow menu is shown even on
            // devices with a hardware menu key. Any failure is ignored.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        Blob.picturePath = PUBLIC_STORAGE_PATH;
        SfaPreferences.captionFormat = "%s:";
        LoggingUncaughtExceptionHandler.getInstance().init(this);

        // Captured before setLocale changes the default, so the "def" preference can restore it.
        systemLocale = Locale.getDefault();
        setLocale();
    }

    /**
     * A language preference is applied only when it differs from the current language. "def"
     * restores the system locale from onCreate. For example, "cs" with current "en" makes Locale
     * "cs" the default and updates the resources.
     */
    public void setLocale() {
        String langPref = SfaPreferences.getLanguage();
        Configuration config = getBaseContext().getResources().getConfiguration();
        locale = config.locale;
        if (!langPref.equals("def")) {
            if (!config.locale.getLanguage().equals(langPref)) {
                locale = new Locale(langPref);
                Locale.setDefault(locale);
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } else {
            if (!config.locale.getLanguage().equals(systemLocale.getLanguage())) {
                locale = systemLocale;
                Locale.setDefault(locale);
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        }
    }
}

/*
 * Fills public fields with the app's package version, the last synchronization time and row
 * version, and device and build values, then returns the same object so the call can be chained.
 * Memory values come from ActivityManager and are in megabytes. A fresh instance holds nulls and
 * zeros until collectInformations runs.
 */
package cz.solmetro.amber.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.sync.SyncManager;

import java.util.Date;

/**
 * Version, last synchronization and device values shown on the about screen. Memory values are in MB.
 */
public class AppDeviceInformation {
    public String VersionName;
    public int VersionCode;
    public String PackageName;
    public Date LastSyncDate;
    public long LastSyncRowversion;
    public String PhoneModel;
    public String AndroidVersion;
    public int recommendedHeapUsage;
    public int recommendedLargeHeapUsage;
    public String Board;
    public String Brand;
    public String Device;
    public String Display;
    public String FingerPrint;
    public String Host;
    public String ID;
    public String Model;
    public String Product;
    public String Tags;
    public long Time;
    public String Type;
    public String User;

    /**
     * The package lookup comes first, so if the package manager cannot find this app's own
     * package, NameNotFoundException is thrown before any field is filled.
     */
    public AppDeviceInformation collectInformations(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        VersionName = info.versionName;
        VersionCode = info.versionCode;
        PackageName = info.packageName;

        SyncManager syncManager = Application.getInstance().getSyncManager();
        LastSyncDate = SfaPreferences.getLastSync();
        // The row version is read for the main tenant only.
        LastSyncRowversion = syncManager.getLastRowVersion(syncManager.getMainTenant());

        PhoneModel = Build.MANUFACTURER + " " + Build.MODEL;
        // Release R at API level N gives "R (API N)".
        AndroidVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both memory classes are per-app limits the system reports for this device; the large one
        // applies to apps that request a large heap.
        recommendedHeapUsage = activityManager.getMemoryClass();
        recommendedLargeHeapUsage = activityManager.getLargeMemoryClass();

        Board = Build.BOARD;
        Brand = Build.BRAND;
        Device = Build.DEVICE;
        Display = Build.DISPLAY;
        FingerPrint = Build.FINGERPRINT;
        Host = Build.HOST;
        ID = Build.ID;
        Model = Build.MODEL;
        Product = Build.PRODUCT;
        Tags = Build.TAGS;
        // Build time in milliseconds since the epoch.
        Time = Build.TIME;
        Type = Build.TYPE;
        User = Build.USER;
        return this;
    }
}

/*
 * Tells whether the app already holds the location, camera or external-storage write permission.
 * The three request-code constants are distinct values for telling permission requests apart when
 * their results come back.
 */
package cz.solmetro.amber.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionUtils {
    public static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    public static final int PERMISSIONS_REQUEST_CAMERA = 2;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    private PermissionUtils() {
    }

    public static boolean checkWriteExternalPermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean checkLocatonPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean isGranted(Context context, String permission) {
        // checkSelfPermission returns either PERMISSION_GRANTED or PERMISSION_DENIED, and only the
        // first counts as held.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

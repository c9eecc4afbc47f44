/*
 * Starts installing a downloaded APK by opening it with ACTION_VIEW through a content URI.
 */
package cz.solmetro.amber.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;

public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * Hands the downloaded package to the system installer through the app's file provider.
     */
    public static void startUpdate(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider"; it must match a provider
        // declared in the manifest, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK lets a context that
        // is not an activity start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

package cz.solmetro.amber.sync;

import android.content.Context;

import java.io.File;

/**
 * Runs synchronization sessions of the tenants with the server.
 */
public class SyncManager {
    private final Context context;
    private String localApkName;

    public SyncManager(Context context) {
        this.context = context;
    }

    public void setLocalApkName(String name) {
        localApkName = name;
    }

    /**
     * Where a downloaded update package is saved.
     */
    public File getLocalApkFile() {
        return new File(context.getExternalFilesDir(null), localApkName);
    }
}

package cz.solmetro.amber.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs a synchronization in the background.
 */
public class SyncService extends Service {
    /**
     * The name of the wake lock held while synchronizing; the application sets it at start.
     */
    public static String wakeLockName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package cz.solmetro.amber.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;

/**
 * Runs a synchronization in the background, holding a wake lock. Its progress messages and its result go out as
 * local broadcasts; a start while a synchronization runs is ignored.
 */
public class SyncService extends Service {
    public static final String ACTION_TENANTS_UPDATED = "cz.solmetro.amber.sync.SyncService.TenantsUpdated";
    public static final String ACTION_PROGRESS = "cz.solmetro.amber.sync.SyncService.Progress";
    public static final String ACTION_FINISHED = "cz.solmetro.amber.sync.SyncService.Finished";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_SUCCESS = "success";

    /**
     * The name of the wake lock held while synchronizing; the application sets it at start.
     */
    public static String wakeLockName = "cz.solmetro.amber.sync.SyncService";

    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            worker = new Thread(this::synchronize, "SyncService");
            worker.start();
        }
        return START_NOT_STICKY;
    }

    private void synchronize() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockName);
        wakeLock.acquire();
        try {
            SyncResult result = Application.getInstance().getSyncManager().synchronize(SyncManager.SyncMode.STANDARD,
                    message -> broadcasts.sendBroadcast(new Intent(ACTION_PROGRESS).putExtra(EXTRA_MESSAGE, message.getText())));
            SyncResult.Json json = result.getJsonData();
            broadcasts.sendBroadcast(new Intent(ACTION_FINISHED).putExtra(EXTRA_SUCCESS, json.success).putExtra(EXTRA_MESSAGE, json.description));
        } finally {
            wakeLock.release();
            synchronized (this) {
                worker = null;
            }
            stopSelf();
        }
    }
}

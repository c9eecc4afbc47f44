/*
 * Runs at most one active test at a time: while running is set, further start commands are
 * ignored. The static running flag and worker reference link the service instance with its thread.
 * The loop ends after count passes, when onDestroy clears the flag, or when a newer worker has
 * replaced this one. Only the current worker clears the flag and stops the service.
 */
package cz.solmetro.amber.sync.loadtest;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.SyncResult;
import cz.solmetro.amber.sync.SyncService;

/**
 * A load test of the server: runs synchronizations in test mode (download only) one after another, EXTRA_COUNT
 * times or until the service is stopped. Each result goes out as SyncService.ACTION_FINISHED.
 */
public class SyncLoadTestService extends Service {
    public static final String EXTRA_COUNT = "count";

    private static volatile boolean running;
    private static volatile Thread worker;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            // A null intent or a missing extra gives one pass.
            int count = intent == null ? 1 : intent.getIntExtra(EXTRA_COUNT, 1);
            Thread previous = worker;
            // A new worker first waits for the previous one, which may still be inside a
            // synchronization after onDestroy cleared the flag.
            worker = new Thread(() -> {
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag, and the test then starts without waiting
                        // further.
                        Thread.currentThread().interrupt();
                    }
                }
                runTest(count);
            }, "SyncLoadTestService");
            worker.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    private void runTest(int count) {
        try {
            for (int i = 0; i < count && running && worker == Thread.currentThread(); i++) {
                SyncResult.Json result = Application.getInstance().getSyncManager().synchronize(SyncManager.SyncMode.TEST, null).getJsonData();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SyncService.ACTION_FINISHED)
                        .putExtra(SyncService.EXTRA_SUCCESS, result.success).putExtra(SyncService.EXTRA_MESSAGE, result.description));
            }
        } finally {
            // A worker replaced by a newer run must not clear the flag or stop the service that
            // the new run is using.
            if (worker == Thread.currentThread()) {
                running = false;
                stopSelf();
            }
        }
    }
}

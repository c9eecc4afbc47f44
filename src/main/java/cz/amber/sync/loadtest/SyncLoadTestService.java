package cz.solmetro.amber.sync.loadtest;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the synchronization load test while started.
 */
public class SyncLoadTestService extends Service {
	private static boolean running;

	public static boolean isRunning() {
		return running;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

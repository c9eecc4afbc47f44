/*
 * Screen with one button that toggles SyncLoadTestService and a label showing whether it runs. The
 * service's static isRunning flag is the only source of state. The screen rereads it after each
 * click and in onResume, so it also reflects changes made elsewhere.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.sync.loadtest.SyncLoadTestService;
import cz.solmetro.sfa.R;

/**
 * Starts and stops the synchronization load test (SyncLoadTestService) and shows whether it runs.
 */
public class LoadTestActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_test);
		setTitle(R.string.load_test);

		findViewById(R.id.btnLoadTest).setOnClickListener(v -> {
			Intent intent = new Intent(this, SyncLoadTestService.class);
			// The flag read at click time chooses between stop and start. The same explicit intent
			// identifies the service for both calls.
			if (SyncLoadTestService.isRunning())
				stopService(intent);
			else
				startService(intent);
			// startService and stopService return before the service actually starts or stops, so
			// the flag read here may still show the previous state until the next onResume.
			showState();
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the label when the user returns to the screen.
		showState();
	}

	private void showState() {
		// One read of the flag drives both the label and the button text, so they always agree.
		boolean running = SyncLoadTestService.isRunning();
		((TextView)findViewById(R.id.txtLoadTestState)).setText(running ? R.string.loadtest_running : R.string.loadtest_stopped);
		((Button)findViewById(R.id.btnLoadTest)).setText(running ? R.string.loadtest_stop : R.string.loadtest_start);
	}
}

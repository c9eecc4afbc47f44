package cz.solmetro.sfa.ui.ares;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ares.AresService;
import cz.solmetro.sfa.ares.AresServiceDetails;

import java.util.UUID;

/**
 * Starts {@link AresService} for the ICO its screen gives it; disabled while a lookup runs. The screen receives the
 * result itself.
 */
public class AresButton extends AppCompatButton implements View.OnClickListener {

	private String _ico;
	private boolean _checkDuplicity;
	private UUID _customerId;

	private final BroadcastReceiver _receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AresServiceDetails details = (AresServiceDetails) intent.getSerializableExtra(AresService.EXTRA_DETAILS);
			setEnabled(details.isFinished());
		}
	};

	public AresButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.search_in_registry);
		setOnClickListener(this);
	}

	public void setIco(String ico) {
		_ico = ico;
	}

	/**
	 * @param checkDuplicity - true to have the ICO checked as unique on the server before ARES is asked
	 */
	public void setCheckDuplicity(boolean checkDuplicity) {
		_checkDuplicity = checkDuplicity;
	}

	/**
	 * @param customerId - the customer that may keep its own ICO in the duplicity check
	 */
	public void setCustomerId(UUID customerId) {
		_customerId = customerId;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(_receiver, new IntentFilter(AresService.ACTION_SERVICE_STATE_CHANGED));
		setEnabled(!AresService.isRunning());
	}

	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_receiver);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(getContext(), AresService.class);
		intent.putExtra(AresService.EXTRA_ICO, _ico);
		intent.putExtra(AresService.EXTRA_CHECK_DUPLICITIES, _checkDuplicity);
		intent.putExtra(AresService.EXTRA_CUSTOMER_ID, _customerId);
		getContext().startService(intent);
	}
}

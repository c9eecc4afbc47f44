package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.sync.exceptions.NotOnlineException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.NetUtils;

/**
 * Check if the internet connection is available. This step should be used prior to making any other network request.
 */
public class ConnectionCheckingStep extends SyncStep {

	public ConnectionCheckingStep(SyncBlock parentBlock) {
		super(parentBlock);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_check_internet_connection);
	}

	@Override
	public void execute() throws Exception {
        // The exception is not caught here, so an offline device aborts this step through the
        // caller instead of being logged and skipped.
        if (!NetUtils.isOnline(getContext())) {
            throw new NotOnlineException();
        }
    }

}

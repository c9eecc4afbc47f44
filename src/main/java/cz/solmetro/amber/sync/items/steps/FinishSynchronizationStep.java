package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

/**
 * Sends the result to the server and ends the session; a successful session keeps its row version as the tenant's
 * last one.
 */
public class FinishSynchronizationStep extends TenantBaseStep {
	public FinishSynchronizationStep(SyncBlock parentBlock, ITenant tenant) {
		super(parentBlock, tenant);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_finish);
	}

	@Override
	protected void executeForTenant() throws Exception {
		if (!getSyncManager().isFailed()) {
			getSyncManager().saveLastRowVersion(getTenant());
		}
		getServerService().finishSynchronization(getSyncManager().getSessionId(getTenant()), getTenant(), getSyncManager().getSyncResult(), this);
	}
}

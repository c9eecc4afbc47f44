package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

/**
 * Reads the server's current row version, which the tenant's data reach once this session finishes.
 */
public class TimeStampStep extends TenantBaseStep {
	public TimeStampStep(SyncBlock parentBlock, ITenant tenant) {
		super(parentBlock, tenant);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_time_stamp);
	}

	@Override
	protected void executeForTenant() throws Exception {
		long rowVersion = getServerService().getTimeStamp(getSyncManager().getSessionId(getTenant()), getTenant(), this);
		getSyncManager().setServerRowVersion(getTenant(), rowVersion);
	}
}

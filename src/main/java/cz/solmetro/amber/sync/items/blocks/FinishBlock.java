package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.FinishSynchronizationStep;

/**
 * Finishes the tenant's session, if it started, with the result; it runs after a failure too.
 */
public class FinishBlock extends TenantBaseBlock {
	public FinishBlock(SyncGroup parentGroup, ITenant tenant) {
		super(parentGroup, tenant);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_finish);
	}

	@Override
	public boolean isInsuring() {
		return true;
	}

	@Override
	public void prepareForTenant() {
		if (getSyncManager().getSessionId(getTenant()) != null) {
			registerStep(new FinishSynchronizationStep(this, getTenant()), 1);
		}
	}
}

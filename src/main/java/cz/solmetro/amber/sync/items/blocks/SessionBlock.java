/*
 * Compares the tenant's id with the main tenant's id to choose the steps. The main tenant gets
 * four steps and any other tenant gets two, each of weight 1.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.CheckAppVersionStep;
import cz.solmetro.amber.sync.items.steps.ConnectionCheckingStep;
import cz.solmetro.amber.sync.items.steps.StartSynchronizationStep;
import cz.solmetro.amber.sync.items.steps.TimeStampStep;

/**
 * Starts the tenant's session; for the main tenant the connection is checked first and the app version after.
 */
public class SessionBlock extends TenantBaseBlock {
	public SessionBlock(SyncGroup parentGroup, ITenant tenant) {
		super(parentGroup, tenant);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_start);
	}

	@Override
	public void prepareForTenant() {
		// Throws if the tenant's id is null, because equals is called on it.
		boolean main = getTenant().getId().equals(getSyncManager().getMainTenant().getId());
		if (main) {
			registerStep(new ConnectionCheckingStep(this), 1);
		}
		registerStep(new StartSynchronizationStep(this, getTenant()), 1);
		if (main) {
			registerStep(new CheckAppVersionStep(this), 1);
		}
		// Registered after the session start because the timestamp request reads the session id
		// that the start step stores.
		registerStep(new TimeStampStep(this, getTenant()), 1);
	}
}

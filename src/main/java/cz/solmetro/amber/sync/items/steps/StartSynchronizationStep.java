/*
 * Generates a random UUID and sends it, with the sync mode's identifier, to the server. It then
 * stores the UUID for the tenant in the sync manager, where later steps of the session read it.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

import java.util.UUID;

import cz.solmetro.amber.dao.ITenant;

/**
 * Starts the tenant's session on the server under a new session id.
 */
public class StartSynchronizationStep extends TenantBaseStep {
	public StartSynchronizationStep(SyncBlock parentBlock, ITenant tenant) {
		super(parentBlock, tenant);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_start_session);
	}

	@Override
	protected void executeForTenant() throws Exception {
		UUID sessionId = UUID.randomUUID();
		getServerService().startSynchronization(sessionId, getTenant(), getSyncManager().getMode().getIdentifier(), this);
		// Stored only after the server call returns, so a failed start stores no new id.
		getSyncManager().setSessionId(getTenant(), sessionId);
	}
}

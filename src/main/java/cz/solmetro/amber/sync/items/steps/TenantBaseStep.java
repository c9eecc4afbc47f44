package cz.solmetro.amber.sync.items.steps;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

/**
 * A step that works in one tenant's database; while it runs, that database is the default one of the sync thread.
 */
public abstract class TenantBaseStep extends SyncStep {
	private final ITenant _tenant;

	public TenantBaseStep(SyncBlock parentBlock, ITenant tenant) {
		super(parentBlock);
		_tenant = tenant;
	}

	public ITenant getTenant() {
		return _tenant;
	}

	@Override
	public final void execute() throws Exception {
		DbAdapter.getInstance().setSyncTenant(_tenant.getId());
		try {
			executeForTenant();
		} finally {
			DbAdapter.getInstance().setSyncTenant(null);
		}
	}

	protected abstract void executeForTenant() throws Exception;

	protected <T extends SfaEntity> ISfaDao<T> getDao(Class<T> type) {
		return Application.getInstance().getDao(type);
	}
}

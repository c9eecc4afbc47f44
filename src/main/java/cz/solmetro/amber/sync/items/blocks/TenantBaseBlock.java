/*
 * Wraps each subclass's preparation so that it runs with this block's tenant set as the database
 * adapter's sync tenant. prepare is final, so subclasses implement prepareForTenant and cannot
 * skip that scope.
 */
package cz.solmetro.amber.sync.items.blocks;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.sync.items.groups.SyncGroup;

/**
 * A block of one tenant; it prepares its steps in that tenant's database.
 */
public abstract class TenantBaseBlock extends SyncBlock {
	private final ITenant _tenant;

	public TenantBaseBlock(SyncGroup parentGroup, ITenant tenant) {
		super(parentGroup);
		_tenant = tenant;
	}

	public ITenant getTenant() {
		return _tenant;
	}

	@Override
	public final void prepare() throws Exception {
		DbAdapter.getInstance().setSyncTenant(_tenant.getId());
		try {
			prepareForTenant();
		} finally {
			DbAdapter.getInstance().setSyncTenant(null);
		}
	}

	public abstract void prepareForTenant() throws Exception;

	protected <T extends SfaEntity> ISfaDao<T> getDao(Class<T> type) {
		return Application.getInstance().getDao(type);
	}
}

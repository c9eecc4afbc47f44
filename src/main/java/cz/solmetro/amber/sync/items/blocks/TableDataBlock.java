/*
 * Registers one table-data step for every class the DAO manager reports, each of weight 1, in the
 * order the registry yields them. With 12 registered classes the block has 12 steps.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.TableDataStep;

/**
 * Registers a download of the table data of each entity registered in the application's DAO registry.
 */
public class TableDataBlock extends TenantBaseBlock {
	public TableDataBlock(SyncGroup parentGroup, ITenant tenant) {
		super(parentGroup, tenant);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_table_data);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void prepareForTenant() {
		for (Class<?> type : Application.getInstance().getDaoManager().getRegisteredClasses()) {
			// The cast is not checked at run time. It relies on every registered class being an
			// SfaEntity subtype.
			registerStep(new TableDataStep(this, getTenant(), (Class<SfaEntity>) type), 1);
		}
	}
}

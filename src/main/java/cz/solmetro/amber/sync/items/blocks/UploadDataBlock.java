/*
 * In test mode, registers nothing. Otherwise, it walks the registered classes and keeps only
 * UploadableEntity subtypes. For each, it loads the rows flagged IS_CHANGED and keeps those whose
 * canUpload is true, then registers one step per type with that list. A step's weight is its
 * entity count, so a type with 30 such rows counts thirty times as much in the progress as a type
 * with one.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.UploadDataStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers an upload of each registered uploadable entity type with changed rows that may be uploaded.
 */
public class UploadDataBlock extends TenantBaseBlock {
	public UploadDataBlock(SyncGroup parentGroup, ITenant tenant) {
		super(parentGroup, tenant);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_upload_data);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void prepareForTenant() throws Exception {
		if (getSyncManager().isInTestMode()) {
			// Test mode leaves this block without steps, so it sends nothing to the server.
			return;
		}
		for (Class<?> type : Application.getInstance().getDaoManager().getRegisteredClasses()) {
			if (!UploadableEntity.class.isAssignableFrom(type)) {
				continue;
			}
			Class<UploadableEntity> uploadableType = (Class<UploadableEntity>) type;
			List<UploadableEntity> entities = new ArrayList<>();
			for (UploadableEntity entity : getDao(uploadableType).getByFilter(
					new IClause[]{new EqualFilter(UploadableEntity.Fields.IS_CHANGED, true)}, getTenant())) {
				if (entity.canUpload()) {
					entities.add(entity);
				}
			}
			// Types without uploadable rows get no step, which avoids an empty upload and a weight
			// of zero.
			if (!entities.isEmpty()) {
				registerStep(new UploadDataStep(this, getTenant(), uploadableType, entities), entities.size());
			}
		}
	}
}

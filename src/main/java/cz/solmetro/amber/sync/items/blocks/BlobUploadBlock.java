/*
 * Queries the tenant's blobs in sync state NeedsUpload and registers one upload step for each
 * blob, each of weight 1. With 5 such blobs, the block has 5 steps and a total weight of 5.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.BlobUploadStep;

import java.util.Collections;

/**
 * Registers an upload of the file of each blob that waits for it.
 */
public class BlobUploadBlock extends TenantBaseBlock {
	public BlobUploadBlock(SyncGroup parentGroup, ITenant tenant) {
		super(parentGroup, tenant);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_blob_upload);
	}

	@Override
	public void prepareForTenant() {
		BlobFilter filter = new BlobFilter();
		// A one-element list restricts the filter to that single state. If no blob matches, no
		// step is registered.
		filter.syncStates = Collections.singletonList(Blob.SyncState.NeedsUpload);
		for (Blob blob : getDao(Blob.class).getByFilter(filter, getTenant())) {
			registerStep(new BlobUploadStep(this, getTenant(), blob), 1);
		}
	}
}

/*
 * A tenant block that, when prepared, loads the tenant's active blobs that are not yet downloaded
 * and registers one download step for each.
 */
package cz.solmetro.amber.sync.items.blocks;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.sync.items.groups.SyncGroup;
import cz.solmetro.amber.sync.items.steps.BlobDownloadStep;

import java.util.Collections;

/**
 * Registers a download of the file of each active blob that is not downloaded yet.
 */
public class BlobDownloadBlock extends TenantBaseBlock {
	public BlobDownloadBlock(SyncGroup parentGroup, ITenant tenant) {
		super(parentGroup, tenant);
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_blob_download);
	}

	@Override
	public void prepareForTenant() {
		BlobFilter filter = new BlobFilter();
		filter.state = EntityState.Active;
		// Only blobs in the NotDownloaded state are loaded; if none match, no steps are
		// registered.
		filter.syncStates = Collections.singletonList(Blob.SyncState.NotDownloaded);
		for (Blob blob : getDao(Blob.class).getByFilter(filter, getTenant())) {
			// Each step has weight 1, so the progress percent is the share of blobs already done;
			// with 4 blobs, the second step's message shows 25 %.
			registerStep(new BlobDownloadStep(this, getTenant(), blob), 1);
		}
	}
}

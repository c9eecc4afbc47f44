/*
 * Removes a blob's local file and records the blob as Discarded through the tenant's DAO. In test
 * mode it does nothing. deleteFile runs before discardBlob, and any exception from either is
 * logged instead of propagated.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

import java.io.File;

/**
 * Deletes the local file of a blob that is no longer needed in the mobile device and marks the blob as discarded.
 *
 */
public class BlobDeletionStep extends TenantBaseStep {
	
	private final Blob blob;
	
	public BlobDeletionStep(SyncBlock parentBlock, ITenant tenant, Blob blob) {
		super(parentBlock, tenant);
		this.blob = blob;
	}

	@Override
	public String getName(Context ctx) {
		return blob.getOriginalName();
	}
	
	@Override
	protected void executeForTenant() throws Exception {
		// synchronization tests don't delete any files locally
		if (getSyncManager().isInTestMode()) {
			return;
		}
		
		// A file that exists but cannot be deleted only logs a warning, so the blob is still saved
		// as Discarded. An exception skips the save.
		try {
			deleteFile();
			discardBlob();
		} catch (Exception exc) {
			LogMessage.logException("Synchronization", String.format("FileDeletionStep.executeForTenant: cannot delete blob (id=%s)", blob.getId()), exc);
		}
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this)      
	    		.add("Tenant", getTenant())
	    		.add("Blob", blob)
	    		.toString();
	}

	private void deleteFile() {
		File file = new File(blob.getLocalPath());
		// A file that is already gone is not treated as an error.
		if (file.exists()) {
			if (!file.delete()) {
				LogMessage.logWarning(String.format("BlobDeletionStep.deleteFile: cannot delete file %s", file.getAbsolutePath()));				
			}
		}
	}
	
	private void discardBlob() {
		blob.setSyncState(Blob.SyncState.Discarded);
		getDao(Blob.class).save(blob, getTenant());
	}

}

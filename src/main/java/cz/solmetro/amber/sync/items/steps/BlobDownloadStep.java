/*
 * Downloads a blob's content to its local path, then saves the blob as Downloaded. If the file
 * already exists, CoreConfig.reuseExistingFilesOnStorage decides the outcome. When set, the blob
 * is saved as downloaded with no transfer. Otherwise the file is deleted before downloading. Fatal
 * and cancellation exceptions propagate; other failures are only logged, so the blob keeps its
 * previous sync state.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.CoreConfig;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

import java.io.File;

/**
 * Downloads an attachment from a server
 *
 */
public class BlobDownloadStep extends TenantBaseStep {
	
	private Blob _blob;
	
	
	public BlobDownloadStep(SyncBlock parentBlock, ITenant tenant, Blob blob) {
		super(parentBlock, tenant);
		
		_blob = blob;
	}
	
	@Override
	public String getName(Context ctx) {
		return _blob.getOriginalName();
	}


	@Override
	protected void executeForTenant() throws Exception {
		try {
			File destFile = new File(_blob.getLocalPath());
			// if the file already exists locally...
			if (destFile.exists()) {
				if (CoreConfig.reuseExistingFilesOnStorage) {

					// reuse the existing file and don't download again - just save the blob
					saveBlobAsDownloaded();

					return;
				} else {
					// otherwise delete the file
					destFile.delete();
				}
			}
			
			downloadBlob();
			saveBlobAsDownloaded();
		} catch (SyncFatalException exc) {
			throw exc;
		} catch (UserCancellationException exc) {
			throw exc;
		} catch (Exception exc) {
			LogMessage.logException("FileDownloadStep.execute: ", exc);
		}		
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this)      
	    		.add("Tenant", getTenant())
	    		.add("Blob", _blob)
	    		.toString();
	}


	private void downloadBlob() throws Exception {
		File destFile = new File(_blob.getLocalPath());		
		// Uses the tenant's session id and passes this step to the server service together with
		// the destination file.
		getServerService().downloadBlob(getSyncManager().getSessionId(getTenant()), getTenant(), _blob.getId(), destFile, this);		
	}
	
	private void saveBlobAsDownloaded() {
		_blob.setSyncState(Blob.SyncState.Downloaded);
		
		getDao(Blob.class).save(_blob, getTenant());
	}

}

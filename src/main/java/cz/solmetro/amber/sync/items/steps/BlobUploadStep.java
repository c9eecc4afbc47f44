/*
 * Sends a blob's local file to the server under the blob's id, then saves the blob with sync state
 * Downloaded. In test mode nothing is sent. A missing file raises FileNotFoundException, which the
 * general catch logs like any other failure. SyncFatalException and UserCancellationException are
 * rethrown to the caller.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.exceptions.SyncFatalException;
import cz.solmetro.amber.sync.exceptions.UserCancellationException;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;
import cz.solmetro.amber.utils.ToStringHelper;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Uploads a locally stored file to a server
 *
 */
public class BlobUploadStep extends TenantBaseStep {
	
	private Blob _blob;
	
	public BlobUploadStep(SyncBlock parentBlock, ITenant tenant, Blob blob) {
		super(parentBlock, tenant);
		_blob = blob;
	}

	@Override
	public String getName(Context ctx) {
		return _blob.getOriginalName();
	}


	@Override
	protected void executeForTenant() throws Exception {
		// there is nothing to upload in the test mode
		if (getSyncManager().isInTestMode()) {
			return;
		}

        try {
            File file = new File(_blob.getLocalPath());
            String path = file.getPath();
            file = new File(path);

            // This exception is caught by the last catch clause, so a missing file is logged and
            // the blob's sync state stays unchanged.
            if (!file.exists()) {
                throw new FileNotFoundException(String.format("FileUploadStep: file '%s' does not exist.", path));
            }

            getServerService().uploadBlobFile(getSyncManager().getSessionId(getTenant()), getTenant(), _blob.getId(), file, this);
            // Runs only after uploadBlobFile returns, so a failed upload never changes the stored
            // state.
            saveBlobAsdownloaded();
        } catch (SyncFatalException ex) {
            throw ex;
        } catch (UserCancellationException ex) {
            throw ex;
        } catch (Exception ex) {
            LogMessage.logException("FileUploadStep.execute: chyba při pokusu odeslat blob", ex);
        }
	}
	
	@Override
	public String toString() {
		return new ToStringHelper(this)      
	    		.add("Tenant", getTenant())
	    		.add("Blob", _blob)
	    		.toString();
	}
	
	private void saveBlobAsdownloaded() {
		_blob.setSyncState(Blob.SyncState.Downloaded);

		getDao(Blob.class).save(_blob, getTenant());
	}
	
}

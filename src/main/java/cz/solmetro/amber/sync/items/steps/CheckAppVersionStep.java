/*
 * Compares the installed app version code with the version reported by the server and stores the
 * outcome on the SyncManager. The server is always asked with the main tenant's session. The check
 * runs only when the current mode has a version-check phase. Any failure records CHECKING_ERROR
 * and is logged without being rethrown.
 */
package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

/**
 * Check for new application version. 
 */
public class CheckAppVersionStep extends SyncStep {
	
	
	
	public CheckAppVersionStep(SyncBlock parentBlock) {
		super(parentBlock);
		
	}
	
	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.check_version);
	}
	
	@Override
	public void execute() throws Exception {
		SyncManager manager = getSyncManager();
        try {
			// When the mode has no version-check phase, the stored check value is left untouched.
			if (manager.getMode().hasVersionCheckPhase()) {
	    		int currentAppVersion = getCurrentVersion();
	    		int serverAppVersion = getServerVersion();
	    		
	    		// new version on server
	    		SyncManager.AppVersionCheck check;
	    		// Strict comparison: local 41 against server 42 gives NEW_VERSION_AVAILABLE, while
	    		// equal or higher local codes give NO_UPDATE.
	    		if (currentAppVersion < serverAppVersion) {
	    			check = SyncManager.AppVersionCheck.NEW_VERSION_AVAILABLE;
	    		} else {
	    			check = SyncManager.AppVersionCheck.NO_UPDATE;
	    		}
	    		
	    		getSyncManager().setAppVersionCheck(check);
	    	}
        } catch (Exception exc) {
        	getSyncManager().setAppVersionCheck(SyncManager.AppVersionCheck.CHECKING_ERROR);

	        LogMessage.logException("CheckAppVersionStep", exc);
	    }
	}
	
	private int getCurrentVersion() {
		return SfaPreferences.getAppVersionCode();
	}
	
	private int getServerVersion() throws Exception {
		// Asks with the main tenant's session, because this step has no tenant of its own.
		ITenant mainTenant = getSyncManager().getMainTenant();
		return getServerService().getUpdateVersion(getSyncManager().getSessionId(mainTenant), mainTenant, this);
	}

}

/*
 * Backs up each tenant's database and uploads every backup file to the remote server, one tenant
 * at a time, then reports a single Result to the listener. The tenant list is built the same way
 * as in BackupDataTask, with the master tenant first when multitenant. The loop stops at the first
 * failure: a failed backup returns its own Result, and an upload exception is logged and mapped to
 * a localized error. Tenants uploaded before the failure stay uploaded. With no tenants, the loop
 * is skipped and success is reported.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.utils.SyncReconnectionCounterProvider;
import cz.solmetro.amber.utils.AsyncTaskBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.dao.SfaDb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendDataTask extends AsyncTaskBase<Void, Void, Result> {
	private Context _context;

	public SendDataTask(Context context) {
		_context = context;
	}

	@Override
	protected Result doInBackground(Void... values) {
		List<ITenant> tenants = new ArrayList<>(10);

		// We always need to backup Master tenant when using multitenant support
		if (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant))
			tenants.add(MasterTenant.getInstance());

		// Add non-mandatory tenants (excluding masterTenant)
		tenants.addAll(SfaApp.getTenants());

		SfaDb sfaDb;
		for (ITenant tenant : tenants) {
			sfaDb = (SfaDb)DbAdapter.getInstance().getDb(tenant);
			// On success, the backup Result carries the path of the written file in its additional
			// info.
			Result result = sfaDb.backup();
			if (result.isSuccess()) {
				String backupFilePath = result.getAdditionalInfo();
				File backupFile = new File(backupFilePath);
				try {
					// A new server client is made for each tenant with the stored username and
					// password. The upload is tagged DATABASE with a generic binary content type.
					RemoteServerService remoteServer = new RemoteServerService(_context, new SyncReconnectionCounterProvider(), null,
							SfaPreferences.getUsername(), SfaPreferences.getPassword());
					remoteServer.uploadFile(tenant, backupFile, "DATABASE", "application/octet-stream", null);
				} catch (Exception ex) {
					LogMessage.logException(ex);
					return new Result(Result.ResultType.ERROR, _context.getString(R.string.file_send_error));
				}
			} else {
				return result;
			}
		}

		// Reached only after every tenant has been backed up and uploaded.
		return new Result(Result.ResultType.SUCCESS, _context.getString(R.string.file_send_finished));
	}

	@Override
	protected void onPostExecute(Result result) {
		callListener(result);
	}
}

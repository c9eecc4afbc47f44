/*
 * Downloads the application package for the main tenant from the remote server into the sync
 * manager's local APK file, in the background, then passes a Result to the listener. Success
 * carries the localized start-installation text. Any exception during the download becomes an
 * error Result whose description is the exception's message.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.sync.SyncManager;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.utils.SyncReconnectionCounterProvider;
import cz.solmetro.amber.utils.AsyncTaskBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.io.File;

public class UpdateAppTask extends AsyncTaskBase<Void, Void, Result> {
    private Context _context;

    public UpdateAppTask(Context context) {
        _context = context;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        SyncManager syncManager = SfaApp.getInstance().getSyncManager();
        ITenant tenant = syncManager.getMainTenant();
        File localApk = syncManager.getLocalApkFile();

        // Uses the stored username and password; the third argument is passed as null.
        RemoteServerService remoteServer
                = new RemoteServerService(
                _context,
                new SyncReconnectionCounterProvider(),
                null,
                SfaPreferences.getUsername(),
                SfaPreferences.getPassword());

        try {
            // Writes into localApk. On a success Result, the listening activity starts
            // installation from the sync manager's APK file.
            remoteServer.downloadPackage(tenant, localApk, null);

            return new Result(Result.ResultType.SUCCESS, _context.getString(R.string.start_installation));
        } catch (Exception ex) {
            // ex.getMessage() can be null for an exception created without a message.
            return new Result(Result.ResultType.ERROR, ex.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        callListener(result);
    }
}

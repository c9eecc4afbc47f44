/*
 * Clears local data in the background. When the configuration asks for it, files under the public
 * storage folder are deleted first. Then SfaApp.clearTenants runs, and its boolean outcome becomes
 * a success or error Result with a localized message for the listener.
 */
package cz.solmetro.sfa.ui.settings;

import android.content.Context;

import cz.solmetro.amber.utils.AsyncTaskBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.io.File;

public class ResetDataTask extends AsyncTaskBase<ResetDataTask.Configuration, Void, Boolean> {
    private Context _context;

    public ResetDataTask(Context context) {
        _context = context;

    }

    @Override
    protected Boolean doInBackground(final Configuration... configurations) {
        // Only the first configuration is read, so execute must be given at least one.
        if (configurations[0].deletePhotos) {
            File publicStorageFolder = new File(SfaApp.PUBLIC_STORAGE_PATH);
            deleteFiles(publicStorageFolder.listFiles());
        }

        return SfaApp.clearTenants(_context, false);
    }

    /**
     * Walks the tree depth first and deletes only plain files; directories themselves remain, and
     * a failed delete is ignored. listFiles returns null for a missing or unreadable folder, which
     * ends that branch.
     */
    private void deleteFiles(File[] files) {
        if (files == null)
            return;

        for (File file : files) {
            if (file.isDirectory())
                deleteFiles(file.listFiles());
            else
                file.delete();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Result returnedResult;
        if (result) {
            returnedResult = new Result(Result.ResultType.SUCCESS,
                    _context.getString(R.string.data_clear_info));
        } else {
            returnedResult = new Result(Result.ResultType.ERROR,
                    _context.getString(R.string.data_clear_error));
        }

        callListener(returnedResult);
    }

    public static class Configuration {
        public boolean deletePhotos;
    }
}

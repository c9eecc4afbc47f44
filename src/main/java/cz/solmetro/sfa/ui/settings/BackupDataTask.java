/*
 * Backs up the databases of the tenants in the background and hands the resulting Result to the
 * registered listener. The master tenant comes first, and only when the multitenant flag is set.
 * The tenants from SfaApp.getTenants follow it.
 */
package cz.solmetro.sfa.ui.settings;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.MasterTenant;
import cz.solmetro.amber.utils.AsyncTaskBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.util.ArrayList;
import java.util.List;

public class BackupDataTask extends AsyncTaskBase<Void, Void, Result> {
	@Override
	protected Result doInBackground(Void... values) {
		List<ITenant> tenants = new ArrayList<>(10);

		// We always need to backup Master tenant when using multitenant support
		if (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant))
			tenants.add(MasterTenant.getInstance());

		// Add non-mandatory tenants (excluding masterTenant)
		tenants.addAll(SfaApp.getTenants());

		DbAdapter dbAdapter = DbAdapter.getInstance();
		// The whole list goes to DbAdapter in one call, so its single Result covers every tenant.
		return dbAdapter.backup(tenants);
	}

	@Override
	protected void onPostExecute(Result result) {
		callListener(result);
	}
}

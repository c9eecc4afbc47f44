/*
 * Shows a read-only about screen whose preference entries display application, device, sync and
 * memory details as their summaries. The entries come from an XML resource loaded in onCreate.
 * onResume refills every summary each time the screen comes back, so values such as free memory
 * and last sync date stay current. A lazily created AppCompatDelegate receives the lifecycle
 * callbacks and setContentView, so a toolbar can serve as the action bar of this
 * PreferenceActivity.
 */
package cz.solmetro.sfa.ui.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.formatters.PersonNameFormatter;
import cz.solmetro.amber.utils.AppDeviceInformation;
import cz.solmetro.amber.utils.EnvironmentUtils;
import cz.solmetro.amber.utils.FileUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AreasForCurrentUser;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends PreferenceActivity {
	// ActionBar
	private AppCompatDelegate _delegate;


	@Override
    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// Install the AppCompat view factory so the toolbar can be used
		// in the preference activity.
		getDelegate().installViewFactory();
		// The delegate gets onCreate before the platform super call, right after its view factory
		// is installed.
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);


		// Disable orientation change
		EnvironmentUtils.disableOrientationChange(this);

		setContentView(R.layout.activity_settings);
		// The toolbar exists only after the layout above is set, so this call must follow
		// setContentView.
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

		// Only the entries are inflated here; their summaries stay empty until onResume fills
		// them.
		addPreferencesFromResource(R.xml.preference_about);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Add values
		try {
			// Runs on every resume. Any failure, including a key missing from the XML, is logged,
			// and the summaries after the failing one stay unset.
			updatePreferenceValues();
		} catch (Exception qex) {
			LogMessage.logException(qex);
		}
	}

	private void updatePreferenceValues() throws Exception {
		AppDeviceInformation appInfo = new AppDeviceInformation().collectInformations(this);
		User loggedUser = User.getCurrent();

		updatePreferenceSummary("application_version", appInfo.VersionName);
		// With no current user, the summary falls back to a localized placeholder instead of
		// formatting a null user.
		updatePreferenceSummary("logged_user", loggedUser == null ? getString(R.string.unknown_user) : new PersonNameFormatter().format(this, loggedUser));
		updatePreferenceSummary("version_name", appInfo.VersionName);
		updatePreferenceSummary("version_code", appInfo.VersionCode);
		updatePreferenceSummary("package", appInfo.PackageName);
		updatePreferenceSummary("last_sync_date", appInfo.LastSyncDate);
		updatePreferenceSummary("last_sync_row_version", appInfo.LastSyncRowversion);
		updatePreferenceSummary("total_internal_memory", FileUtils.getTotalInternalMemorySize());
		updatePreferenceSummary("available_internal_memory", FileUtils.getAvailableInternalMemorySize());
		updatePreferenceSummary("phone_model", appInfo.PhoneModel);
		updatePreferenceSummary("android_version", appInfo.AndroidVersion);
		updatePreferenceSummary("ram_recommended", appInfo.recommendedHeapUsage);
		updatePreferenceSummary("ram_recommended_large", appInfo.recommendedLargeHeapUsage);

		updatePreferenceSummary("board", appInfo.Board);
		updatePreferenceSummary("brand", appInfo.Brand);
		updatePreferenceSummary("device", appInfo.Device);
		updatePreferenceSummary("display", appInfo.Display);
		updatePreferenceSummary("finger_print", appInfo.FingerPrint);
		updatePreferenceSummary("host", appInfo.Host);
		updatePreferenceSummary("id", appInfo.ID);
		updatePreferenceSummary("model", appInfo.Model);
		updatePreferenceSummary("product", appInfo.Product);
		updatePreferenceSummary("tags", appInfo.Tags);
		updatePreferenceSummary("time", appInfo.Time);
		updatePreferenceSummary("type", appInfo.Type);
		updatePreferenceSummary("user", appInfo.User);

		// Screen size and density
		updatePreferenceSummary("screen_size", getString(R.string.system_screen_size));
		updatePreferenceSummary("screen_density", getString(R.string.system_screen_density));


		// Areas
		AreasForCurrentUser areas = new AreasForCurrentUser();
		// A fresh AreasForCurrentUser is built on each refresh and shown as one string.
		updatePreferenceSummary("areas", areas.asString());
	}

	/**
	 * Every other overload ends here. findPreference returns null for a key absent from the loaded
	 * XML, so setSummary then throws, and the exception reaches the catch in onResume.
	 */
	private void updatePreferenceSummary(String key, String value) {
		Preference info = getPreferenceScreen().findPreference(key);
		info.setSummary(value);
	}

	private void updatePreferenceSummary(String key, int value) {
		updatePreferenceSummary(key, String.valueOf(value));
	}

	/**
	 * Uses the default locale's number pattern, so 1234567 becomes 1,234,567 in an English locale.
	 */
	private void updatePreferenceSummary(String key, long value) {
		DecimalFormat formatter = (DecimalFormat)DecimalFormat.getInstance();

		updatePreferenceSummary(key, formatter.format(value));
	}

	private void updatePreferenceSummary(String key, Date value) {
		// A null date and the epoch value 0 both mean no sync has finished, so the placeholder
		// text is shown instead of the epoch start.
		updatePreferenceSummary(key, value == null || value.getTime() == 0 ? getString(R.string.no_sync_finished) : SimpleDateFormat.getDateTimeInstance().format(value));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
    public void setContentView(int layoutResID) {
		// Goes through the delegate so the layout is set by AppCompat rather than by the platform
		// PreferenceActivity.
		getDelegate().setContentView(layoutResID);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	private void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	@Override
    public void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	/**
	 * Created lazily because onCreate reaches it before super.onCreate. The null second argument
	 * passes no callback.
	 */
	private AppCompatDelegate getDelegate() {
		if (_delegate==null) {
			_delegate = AppCompatDelegate.create(this, null);
		}

		return _delegate;
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}
}

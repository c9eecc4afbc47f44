/*
 * Robolectric tests that drive the settings and About screens from the main activity's menu. Each
 * settings test opens SettingsActivity through openSettings and clicks preference rows by key with
 * click. It then waits with awaitToast, which keeps idling the main looper until a toast appears
 * or 30 seconds pass. Tests that need the network start a local SyncServer through startServer,
 * which also saves credentials and selects the custom server instance, and they stop it in a
 * finally block. The FrameworkManagedDialogs shadow, registered in @Config, makes every activity's
 * showDialog run the real framework method.
 */
package cz.solmetro.sfa.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.sync.loadtest.SyncLoadTestService;
import cz.solmetro.amber.ui.logmessage.LogMessageActivity;
import cz.solmetro.amber.ui.uncaughtexception.UncaughtExceptionListActivity;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ui.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/**
 * Settings and About from the launcher's menu; sending data and updating the app against the sync server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.FrameworkManagedDialogs.class)
public class SettingsTest {
	/**
	 * Shared by the tests for the sync manager, DAO access and permission grants; the cast needs
	 * the test application to be an SfaApp.
	 */
	private final SfaApp app = (SfaApp) RuntimeEnvironment.getApplication();

	@Test
	public void backupDataWritesAGzipOfTheDatabase() throws Exception {
		File db = new File(DbAdapter.getInstance().getDb().getDatabasePath());
		// Opening the writable database makes sure its file exists on disk before the backup is
		// taken and its bytes are read back.
		DbAdapter.getInstance().getDb().getWritableDatabase();

		click(openSettings(), "backup_data");

		assertEquals("Data backup saved", awaitToast());
		List<File> backups = backups();
		// Exactly one file ending in .sqlite.gz must appear in the external storage root after one
		// backup.
		assertEquals(1, backups.size());
		// The backup must be the gzip of the database's exact bytes, so it is decompressed and
		// compared byte for byte.
		assertArrayEquals(Files.readAllBytes(db.toPath()), gunzip(backups.get(0)));
	}

	@Test
	public void sendDataUploadsTheBackupToTheServer() throws Exception {
		Path work = Files.createTempDirectory("syncserver");
		SyncServer server = startServer(work);
		try {
			DbAdapter.getInstance().getDb().getWritableDatabase();

			click(openSettings(), "send_data");

			assertEquals("Data sent", awaitToast());
			File backup = backups().get(0);
			// The server keeps uploads under files/DATABASE in its work directory; the first
			// regular file found there is taken as the upload.
			try (Stream<Path> files = Files.walk(work.resolve("files").resolve("DATABASE"))) {
				Path sent = files.filter(Files::isRegularFile).findFirst().get();
				// Same name and same bytes as the local backup, so sending makes a backup and
				// uploads that file unchanged.
				assertEquals(backup.getName(), sent.getFileName().toString());
				assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(sent));
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void resetDataNeedsTheCodeAndDeletesDatabasesAndImages() throws Exception {
		File db = new File(DbAdapter.getInstance().getDb().getDatabasePath());
		DbAdapter.getInstance().getDb().getWritableDatabase();
		File photo = new File(SfaApp.getStoragePath("photos"), "shop.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), new byte[] {1});
		// A one-element array lets the anonymous receiver record the broadcast from inside its
		// callback.
		boolean[] deleted = new boolean[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				deleted[0] = true;
			}
		}, new IntentFilter(SfaApp.ACTION_DATA_DELETED));

		SettingsActivity settings = openSettings();
		click(settings, "reset_data");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText code = dialog.findViewById(R.id.txtConfirmText);
		code.setText("4321");
		// Neither a different code nor "1234" with a trailing space enables the button, so the
		// input must match exactly, with no trimming.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		code.setText("1234 ");
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		code.setText("1234");
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((CheckBox) dialog.findViewById(R.id.chbDeleteImages)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertEquals("Data deleted", awaitToast());
		assertFalse(db.exists());
		assertFalse(photo.exists());
		// Set only by the receiver registered for ACTION_DATA_DELETED, so the reset must broadcast
		// it through LocalBroadcastManager.
		assertTrue(deleted[0]);
	}

	@Test
	public void updateAppDownloadsThePackageAndStartsTheInstaller() throws Exception {
		// LimigoApp sets these; the manifest names SfaApp until LimigoApp compiles.
		SfaPreferences.appNamespace = "cz.solmetro.limigo_automaxoil";
		app.getSyncManager().setLocalApkName("automaxoilcz_limiGo.apk");
		// The storage permission is granted up front, so the update flow is not stopped by a
		// permission request while it writes the package file.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SyncServer server = startServer(Files.createTempDirectory("syncserver"));
		try {
			SettingsActivity settings = openSettings();
			click(settings, "update_application");

			assertEquals("Starting the installation", awaitToast());
			File apk = app.getSyncManager().getLocalApkFile();
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/syncserver/data/packages/cz.solmetro.limigo_automaxoil.apk")), Files.readAllBytes(apk.toPath()));
			// Installation is started as an ACTION_VIEW intent with the Android package-archive
			// MIME type.
			Intent install = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aRefusedLoginStopsUpdateAndSend() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		app.getSyncManager().setLocalApkName("automaxoilcz_limiGo.apk");
		Path work = Files.createTempDirectory("syncserver");
		SyncServer server = startServer(work);
		// This must come after startServer, which saves the valid password; overwriting it makes
		// the server refuse the login.
		SfaPreferences.setPassword("wrong");
		DbAdapter.getInstance().getDb().getWritableDatabase();
		try {
			SettingsActivity settings = openSettings();
			click(settings, "update_application");
			assertEquals("Invalid user name or password", awaitToast());
			// A refused login must not reach the installer intent.
			assertNull(shadowOf(settings).getNextStartedActivity());

			// Clearing the earlier toast keeps awaitToast from returning the update message at
			// once instead of waiting for the send result.
			ShadowToast.reset();
			click(settings, "send_data");
			assertEquals("Data could not be sent", awaitToast());
			// No files directory in the server's work area means nothing was uploaded.
			assertFalse(Files.exists(work.resolve("files")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aboutShowsVersionUserPackageSyncMemoryAndDevice() throws Exception {
		SfaPreferences.setUsername("agent");
		User user = new User();
		// The user's login name matches the saved username, so About shows this record's Name as
		// the logged user.
		user.updateFromJson(new JSONObject("{\"Id\":\"6f1c2a10-0000-4000-8000-0000000000a1\",\"LoginName\":\"agent\",\"Name\":\"Jan Agent\",\"State\":\"A\"}"));
		app.getDao(User.class).save(user);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// Expected version values are fixed to the app's build configuration.
		assertEquals("9.2.1.1.176", summary(about, "version_name"));
		assertEquals("176", summary(about, "version_code"));
		assertEquals("Jan Agent", summary(about, "logged_user"));
		assertEquals(app.getPackageName(), summary(about, "package"));
		// A fresh database has no finished synchronization, so the row version is shown as "0".
		assertEquals("No synchronization finished yet", summary(about, "last_sync_date"));
		assertEquals("0", summary(about, "last_sync_row_version"));
		// Memory size depends on the machine running the test, so only a non-empty value is
		// checked.
		assertFalse(summary(about, "total_internal_memory").isEmpty());
		assertEquals(android.os.Build.MODEL, summary(about, "model"));
		// No areas are saved, so the summary is an empty string rather than null.
		assertEquals("", summary(about, "areas"));
	}

	@Test
	public void loadTestNeedsThePasswordAndDiagnosticsOpenTheirScreens() {
		SettingsActivity settings = openSettings();
		click(settings, "load_test");
		// A wrong password shows a toast and starts nothing; the second attempt below opens
		// LoadTestActivity.
		enterPassword("login", settings);
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());

		click(settings, "load_test");
		enterPassword("login2222", settings);
		Intent loadTestIntent = shadowOf(settings).getNextStartedActivity();
		LoadTestActivity loadTest = Robolectric.buildActivity(LoadTestActivity.class, loadTestIntent).setup().get();
		assertEquals("The load test is not running", ((TextView) loadTest.findViewById(R.id.txtLoadTestState)).getText().toString());
		loadTest.findViewById(R.id.btnLoadTest).performClick();
		// The load test button starts SyncLoadTestService.
		assertEquals(SyncLoadTestService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		click(settings, "location_info");
		LocationTrackingInfo info = Robolectric.buildActivity(LocationTrackingInfo.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// No tracking permission has been set up, so the info text begins with the disallowed
		// state.
		assertTrue(((TextView) info.findViewById(R.id.txtLocationInfo)).getText().toString().startsWith("Tracking allowed: No"));

		click(settings, "show_uncaught_exception_list");
		assertEquals(UncaughtExceptionListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		click(settings, "show_log_message_list");
		assertEquals(LogMessageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** Robolectric's showDialog asks onCreateDialog(int); the framework's, used here, asks onCreateDialog(int, Bundle) as SettingsActivity expects. */
	@Implements(Activity.class)
	public static class FrameworkManagedDialogs extends ShadowActivity {
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(Framework.class, realActivity).showDialog(id, args);
		}

		@ForType(Activity.class)
		interface Framework {
			@Direct
			boolean showDialog(int id, Bundle args);
		}
	}

	/**
	 * Each call builds a new MainActivity, clicks its settings menu item and fully sets up
	 * SettingsActivity from the intent that click started.
	 */
	private SettingsActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Clicks the preference's row in the settings list. */
	private static void click(PreferenceActivity activity, String key) {
		// Preferences are found by identity with the object findPreference returns. After the
		// click the main looper is idled so posted work runs. An unknown key fails the test with
		// an AssertionError.
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/**
	 * Works on the most recently shown dialog, so the click that opens the password prompt must
	 * come right before this call.
	 */
	private static void enterPassword(String password, SettingsActivity settings) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtConfirmText)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A missing summary gives null, so an "" result means the preference has an empty summary set.
	 */
	private static String summary(PreferenceActivity activity, String key) {
		CharSequence summary = activity.findPreference(key).getSummary();
		return summary == null ? null : summary.toString();
	}

	private static String awaitToast() throws InterruptedException {
		// Polls every 20 ms for up to 30 seconds, idling the main looper each round so toasts
		// posted from background work get shown; after a timeout the caller's equality check
		// fails.
		for (long end = System.currentTimeMillis() + 30000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static List<File> backups() {
		// Backups are looked for only directly in the external storage root and are matched by
		// their .sqlite.gz suffix.
		File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".sqlite.gz"));
		return Stream.of(files).collect(Collectors.toList());
	}

	private static byte[] gunzip(File file) throws Exception {
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file))) {
			return in.readAllBytes();
		}
	}

	private SyncServer startServer(Path work) throws Exception {
		// Port 0 lets the server pick a free port, read back with port(); the data directory
		// supplies what it serves and the work directory receives uploads.
		SyncServer server = new SyncServer(0, Paths.get("stubs/syncserver/data"), work);
		// Credentials the server accepts; tests that need a refused login overwrite the password
		// after this call.
		SfaPreferences.setUsername("agent");
		SfaPreferences.setPassword("agent123");
		ServerSelection selection = app.get(ServerSelection.Source.class).apply(app);
		for (ServerInstance instance : selection.getInstances()) {
			// Only the custom instance gets the local URL and becomes selected; the other
			// instances are left as they are.
			if (instance instanceof CustomServerInstance) {
				((CustomServerInstance) instance).setUrl("http://127.0.0.1:" + server.port());
				selection.setSelected(instance);
			}
		}
		return server;
	}
}

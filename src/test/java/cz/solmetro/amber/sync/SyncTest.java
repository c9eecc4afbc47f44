/*
 * Synchronizes the app against an in-process SyncServer, a new one per test over the shared DATA
 * folder and its own temporary work folder. It is created with port 0 and asked for its actual
 * port through port(). loginByCode stores the credentials and selects the custom server without
 * any UI. synchronizesFromLauncherMenu goes through the settings screens and the sync service and
 * then checks rows, blobs and uploads on both the app and the server side.
 */
package cz.solmetro.amber.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.SingleTenant;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.DefaultServerSelection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.sync.exceptions.LoginException;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.utils.SyncReconnectionCounterProvider;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.CustomerListItem;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.settings.SettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.UUID;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import syncserver.SyncServer;

/**
 * Synchronization from the launcher's menu against the sync server stand-in, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Relative to the working directory; it also supplies the expected bytes of the downloaded
	 * blob.
	 */
	private static final Path DATA = Paths.get("stubs/syncserver/data");
	/**
	 * Id of a blob in the server's data, whose downloaded file is compared byte for byte with
	 * DATA/blobs/<id>.
	 */
	private static final UUID SERVER_BLOB = UUID.fromString("6f1c2a10-0000-4000-8000-000000000020");

	private SyncServer server;
	private Path work;
	private Application app;

	@Before
	public void startServer() throws Exception {
		// The server writes uploaded rows to work/uploads and received files to work/blobs, which
		// the checks read back.
		work = Files.createTempDirectory("syncserver");
		server = new SyncServer(0, DATA, work);
		app = (Application) RuntimeEnvironment.getApplication();
	}

	/** The stand-in's agent and its URL as the custom server, as Settings would store them. */
	public static void loginByCode(SyncServer server) throws Exception {
		Application app = (Application) RuntimeEnvironment.getApplication();
		SfaPreferences.setUsername("agent");
		SfaPreferences.setPassword("agent123");
		ServerSelection selection = app.get(ServerSelection.Source.class).apply(app);
		// Each custom instance gets the server's URL and is selected, so with several custom
		// instances the last one wins; without any, nothing is selected.
		for (ServerInstance instance : selection.getInstances()) {
			if (instance instanceof CustomServerInstance) {
				((CustomServerInstance) instance).setUrl("http://127.0.0.1:" + server.port());
				selection.setSelected(instance);
			}
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** J4/J5: login and server entered in Settings; the customer list shows as soon as the first sync ends. */
	@Test
	public void synchronizesFromLauncherMenu() throws Exception {
		// The photo is saved as New and then given file content, so the sync has both a row and a
		// file to upload.
		Blob photo = newPhoto();
		Files.write(Paths.get(photo.getLocalPath()), "local photo".getBytes());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		// The settings click only records an intent; the settings activity is built from that
		// intent by hand.
		PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		enter(settings, SfaPreferences.USERNAME, "agent");
		enter(settings, SfaPreferences.PASSWORD, "agent123");
		enter(settings, DefaultServerSelection.SELECTED_SERVER, CustomServerInstance.ID);
		enter(settings, SfaPreferences.CUSTOM_SERVER_URL, "http://127.0.0.1:" + server.port());
		enter(settings, SfaPreferences.ARES_URL, "http://127.0.0.1:8090/cgi-bin/ares/");
		assertEquals("http://127.0.0.1:8090/cgi-bin/ares/", SfaPreferences.getAresUrl());
		// No fragment yet holds the master container; the end of the test expects the customer
		// list to appear once the sync has run.
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.master_container));
		// A one-element array, because the anonymous receiver cannot assign a local variable.
		Intent[] finished = new Intent[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished[0] = intent;
			}
		}, new IntentFilter(SyncService.ACTION_FINISHED));
		shadowOf(activity).clickMenuItem(R.id.menu_synchronize);
		// The menu click only queues a service start; the test builds SyncService from that intent
		// and runs startCommand itself.
		Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Polls every 20 ms for up to 60 seconds, idling the main looper so that the finished
		// broadcast can reach the receiver.
		for (long end = System.currentTimeMillis() + 60000; finished[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertNotNull("synchronization did not finish", finished[0]);
		assertTrue(finished[0].getStringExtra(SyncService.EXTRA_MESSAGE), finished[0].getBooleanExtra(SyncService.EXTRA_SUCCESS, false));
		// table data in the tenant database
		Country slovakia = app.getDao(Country.class).load(UUID.fromString("6f1c2a10-0000-4000-8000-000000000002"), SingleTenant.getInstance());
		assertEquals("Slovakia", slovakia.getName());
		// A row that the server sends as inactive must arrive with that state.
		assertEquals(EntityState.Inactive, app.getDao(Country.class).load(UUID.fromString("6f1c2a10-0000-4000-8000-000000000003"), SingleTenant.getInstance()).getState());
		// the server's blob came down
		Blob priceList = app.getDao(Blob.class).load(SERVER_BLOB, SingleTenant.getInstance());
		assertEquals(Blob.SyncState.Downloaded, priceList.getSyncState());
		assertArrayEquals(Files.readAllBytes(DATA.resolve("blobs").resolve(SERVER_BLOB.toString())), Files.readAllBytes(Paths.get(priceList.getLocalPath())));
		// the expired leaflet came down and was discarded
		Blob leaflet = app.getDao(Blob.class).load(UUID.fromString("6f1c2a10-0000-4000-8000-000000000021"), SingleTenant.getInstance());
		// The leaflet ends up Discarded and its local file must no longer exist.
		assertEquals(Blob.SyncState.Discarded, leaflet.getSyncState());
		assertFalse(new File(leaflet.getLocalPath(false)).exists());
		// the local photo went up: its row in the uploaded data, its file among the server's blobs
		try (Stream<Path> uploads = Files.walk(work.resolve("uploads"))) {
			// The upload is found by searching every file under work/uploads for the photo's id.
			assertTrue(uploads.filter(Files::isRegularFile).anyMatch(f -> read(f).contains(photo.getId().toString())));
		}
		assertEquals("local photo", read(work.resolve("blobs").resolve(photo.getId().toString())));
		Blob uploaded = app.getDao(Blob.class).load(photo.getId(), SingleTenant.getInstance());
		// After its upload the photo must read as Downloaded and unchanged, so a later sync does
		// not send it again.
		assertEquals(Blob.SyncState.Downloaded, uploaded.getSyncState());
		assertFalse(uploaded.isChanged());
		assertNotNull(SfaPreferences.getLastSync());
		// the customer list shows without leaving the launcher
		shadowOf(Looper.getMainLooper()).idle();
		ListView customers = activity.findViewById(R.id.listview);
		// Keeps idling for up to 10 seconds until the list's adapter has at least one customer.
		for (long end = System.currentTimeMillis() + 10000; customers.getAdapter().getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Autoservis Novak s.r.o.", ((CustomerListItem) customers.getAdapter().getItem(0)).getName());
	}

	/** Enters the value in the preference's dialog, opened from its row in the settings list. */
	private static void enter(PreferenceActivity settings, String key, String value) {
		// Rows are matched by identity with the Preference object; if no row matches, nothing is
		// clicked and the latest dialog is an earlier one.
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				shadowOf(list).performItemClick(i);
			}
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (preference instanceof ListPreference) {
			// findIndexOfValue returns -1 for a value that is not among the entries.
			shadowOf(dialog).clickOnItem(((ListPreference) preference).findIndexOfValue(value));
			dialog.dismiss(); // the dismiss the preference posts to the dialog's view does not run under Robolectric
		} else {
			((EditTextPreference) preference).getEditText().setText(value);
			// The positive button stores the entered text into the preference.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Runs posted work, so each value is stored before the next preference is entered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nextSynchronizationTakesOnlyNewerRows() throws Exception {
		loginByCode(server);
		UUID czechId = UUID.fromString("6f1c2a10-0000-4000-8000-000000000001");
		SyncResult.Json first = app.getSyncManager().synchronize(SyncManager.SyncMode.STANDARD, null).getJsonData();
		assertTrue(first.description, first.success);
		Country czech = app.getDao(Country.class).load(czechId, SingleTenant.getInstance());
		// A local edit of the Czech row that the second sync must not overwrite.
		czech.updateFromJson(new JSONObject().put("Id", czechId.toString()).put("Name", "Local name").put("State", "A").put("Code", "CZ"));
		app.getDao(Country.class).save(czech, SingleTenant.getInstance());

		SyncResult.Json second = app.getSyncManager().synchronize(SyncManager.SyncMode.STANDARD, null).getJsonData();
		assertTrue(second.description, second.success);
		// The edit survives only if the second run takes rows newer than the first run's and
		// leaves the unchanged Czech row alone.
		assertEquals("Local name", app.getDao(Country.class).load(czechId, SingleTenant.getInstance()).getName());
	}

	@Test
	public void wrongPasswordGivesLoginException() throws Exception {
		loginByCode(server);
		// Built directly with a wrong password, so the login fails inside startSynchronization and
		// not through the settings.
		RemoteServerService service = new RemoteServerService(app, new SyncReconnectionCounterProvider(), null, "agent", "wrong");
		assertThrows(LoginException.class, () -> service.startSynchronization(UUID.randomUUID(), SingleTenant.getInstance(), 'S', null));
	}

	private Blob newPhoto() {
		BlobType type = new BlobType();
		Blob photo = new Blob(new User());
		photo.setOriginalName("shop.jpg");
		// The unique name is the blob's id plus ".jpg", giving each photo its own file name.
		photo.setUniqueName(photo.getId() + ".jpg");
		photo.setDescription("Shop front");
		photo.setDateCreated(new Date());
		photo.setType(type);
		photo.setState(EntityState.Active);
		photo.setContentType("image/jpeg");
		photo.setSyncState(Blob.SyncState.New);
		app.getDao(Blob.class).save(photo);
		return photo;
	}

	/**
	 * Turns checked exceptions into RuntimeException so it can be used inside the stream lambda;
	 * bytes are decoded with the default charset.
	 */
	private static String read(Path file) {
		try {
			return new String(Files.readAllBytes(file));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Each test starts an in-process ARES server on a free port serving a register file, a sync server
 * over a temporary directory, and MainActivity. It points the ARES_URL preference at the ARES
 * server and adds Screen with duplicity checking on. `lookUp` sets an ICO, clicks the button and
 * runs the recorded service intent by hand. It then idles the main looper so the local broadcast
 * reaches Screen's receiver, and returns the dialog tagged "ares". The tests check either the
 * customer fields after Apply or the dialog's error text.
 */
package cz.solmetro.sfa.ares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.ares.AresButton;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import aresserver.AresServer;
import syncserver.SyncServer;

/**
 * Against the ARES and sync server stand-ins (started in-process): a customer screen's ARES button starts
 * AresService (ICO duplicity asked on the sync server first, as the customer screens ask), the screen hands the
 * broadcast result to AresServiceDetails, and AresSubjectDialog copies the subject into its customer, or an
 * information dialog shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class AresTest {
	private AresServer server;
	private SyncServer syncServer;
	private MainActivity activity;
	private Screen screen;

	/** A customer screen as CustomerIcDicEditFragment joins the ARES classes: button, receiver, dialog with target. */
	public static class Screen extends Fragment implements ICustomerProvider, AresResultListener {
		final Customer customer = new Customer(true);
		AresButton button;
		/**
		 * Reads the details from the broadcast and calls processResult with Screen as the result
		 * listener. showDialog then receives the dialog to show.
		 */
		private final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				((AresServiceDetails) intent.getSerializableExtra(AresService.EXTRA_DETAILS)).processResult(Screen.this);
			}
		};

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Registered in onCreate, which runs during commitNow in start, so the receiver exists
			// before any lookup.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(AresService.ACTION_SERVICE_STATE_CHANGED));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The button is the screen's whole view and is kept so the tests can set the ICO and
			// click it.
			return button = new AresButton(getContext(), null);
		}

		@Override
		public Customer getCustomer() {
			return customer;
		}

		@Override
		public void showDialog(AresServiceResult result, DialogFragment dialog) {
			// The target links the dialog to this screen. The "ares" tag is what lookUp and the
			// assertions search for.
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "ares");
		}
	}

	@Before
	public void start() throws Exception {
		// Port 0 takes a free port, and baseUrl carries the chosen one.
		server = new AresServer(0, Paths.get("stubs/ares/register.txt"));
		syncServer = startSyncServer();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// commit() writes synchronously, so the service sees the server URL.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(SfaPreferences.ARES_URL, server.baseUrl()).commit();
		screen = new Screen();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen, "screen").commitNow();
		// Turns on the sync-server check that icoOfAnotherCustomerOnTheServerStopsTheLookup relies
		// on.
		screen.button.setCheckDuplicity(true);
		screen.button.setCustomerId(screen.customer.getId());
	}

	/** Starts the sync server stand-in and selects it as the agent's server. */
	public static SyncServer startSyncServer() throws Exception {
		// Port 0 with the stub data directory and a fresh temporary directory on each call.
		SyncServer syncServer = new SyncServer(0, Paths.get("stubs/syncserver/data"), Files.createTempDirectory("syncserver"));
		SfaPreferences.setUsername("agent");
		SfaPreferences.setPassword("agent123");
		ServerSelection selection = Application.getInstance().get(ServerSelection.Source.class).apply(Application.getInstance());
		// Every custom instance gets the local URL and is selected, so with several the last one
		// stays selected. With none, the selection is left unchanged.
		for (ServerInstance instance : selection.getInstances()) {
			if (instance instanceof CustomServerInstance) {
				((CustomServerInstance) instance).setUrl("http://127.0.0.1:" + syncServer.port());
				selection.setSelected(instance);
			}
		}
		return syncServer;
	}

	@After
	public void stop() {
		server.stop();
		syncServer.stop();
	}

	/** The user taps the ARES button; the service handles the intent that the button started. */
	private DialogFragment lookUp(String ico) {
		screen.button.setIco(ico);
		screen.button.performClick();
		// The click's service start is only recorded, so its intent is taken here.
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		// create() then onHandleIntent runs the whole lookup synchronously on the test thread.
		Robolectric.buildIntentService(AresService.class, intent).create().get().onHandleIntent(intent);
		// Delivers the posted local broadcast, which shows the dialog through Screen.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null if no dialog was shown, and the caller then fails on it.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ares");
	}

	private String message(DialogFragment dialog) {
		return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void fillsTheCustomerFromTheRegister() throws Exception {
		Country czech = new Country();
		// A country row with the CZECH_REP id is stored first, so the filled address country can
		// be resolved to it.
		czech.updateFromJson(new JSONObject().put("Id", CatalogContainer.Countries.CZECH_REP.toString()).put("Name", "Czech Republic").put("State", "A").put("Code", "CZ"));
		SfaApp.getInstance().getDao(Country.class).save(czech);

		AresSubjectDialog dialog = (AresSubjectDialog) lookUp("27074358");
		assertEquals("Autoservis Novák s.r.o.", ((TextView) dialog.getDialog().findViewById(R.id.lblName)).getText().toString());
		// Apply copies the subject into the customer. Idling runs the dismissal, after which the
		// "ares" tag is gone.
		dialog.getDialog().findViewById(R.id.btnApply).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Customer c = screen.customer;
		assertEquals("Autoservis Novák s.r.o.", c.getName());
		// Joins separate address fields into one string so that all of them are compared at once.
		assertEquals("Dlouhá 742/12a, 60200 Brno", c.getAddressStreet() + " " + c.getAddressLandRegistryNumber() + "/" + c.getAddressHouseNumber() + ", " + c.getAddressZip() + " " + c.getAddressCity());
		assertEquals("Autoservis Novák s.r.o. Brno", c.getInvoiceName() + " " + c.getInvoiceCity());
		assertEquals(CatalogContainer.Countries.CZECH_REP, c.getAddressCountry().getId());
		assertEquals("CZ27074358", c.getDIC());
		assertEquals("10 - 19 zaměstnanců", c.getEmployeesCount());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("ares"));
		// The button must be enabled again once the lookup has ended.
		assertTrue(screen.button.isEnabled());
	}

	@Test
	public void unknownIcoShowsItsMessage() {
		// This ICO is not in the register file, so the unknown-ICO message is expected.
		assertEquals(activity.getString(R.string.ares_load_data_error_unknown_ico), message(lookUp("12345678")));
	}

	@Test
	public void icoOfAnotherCustomerOnTheServerStopsTheLookup() {
		// The sync server's data holds this ICO for another customer, so the lookup stops with a
		// message naming the ICO.
		assertTrue(message(lookUp("25596641")).startsWith("ICO 25596641 belongs to "));
	}

	@Test
	public void shortIcoAndUnreachableServiceShowTheirMessages() {
		// A seven-digit ICO gives the bad-ICO message.
		assertEquals(activity.getString(R.string.ares_load_data_error_bad_ico), message(lookUp("1234567")));
		// After the ARES server is stopped, a valid ICO gives the no-service message. @After calls
		// stop again.
		server.stop();
		assertEquals(activity.getString(R.string.ares_load_data_error_no_ares_service), message(lookUp("27074358")));
	}
}

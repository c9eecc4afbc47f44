package cz.solmetro.sfa.ares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNodeType;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerSegment;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.customer.CustomerEditActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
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
 * J25 on a new prospect, against the ARES and sync server stand-ins (started in-process): the ARES button of
 * CustomerEditActivity starts AresService (ICO duplicity asked on the sync server first), and AresSubjectDialog
 * copies the subject into the prospect, or an information dialog shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class AresTest {
	private AresServer server;
	private SyncServer syncServer;
	private CustomerEditActivity edit;
	private CustomerSegment segment;

	@Before
	public void start() throws Exception {
		server = new AresServer(0, Paths.get("stubs/ares/register.txt"));
		syncServer = new SyncServer(0, Paths.get("stubs/syncserver/data"), Files.createTempDirectory("syncserver"));
		Application app = Application.getInstance();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(SfaPreferences.ARES_URL, server.baseUrl()).commit();
		SfaPreferences.setUsername("agent");
		SfaPreferences.setPassword("agent123");
		ServerSelection selection = app.get(ServerSelection.Source.class).apply(app);
		for (ServerInstance instance : selection.getInstances()) {
			if (instance instanceof CustomServerInstance) {
				((CustomServerInstance) instance).setUrl("http://127.0.0.1:" + syncServer.port());
				selection.setSelected(instance);
			}
		}
		load(Country.class, "AMBER.Country");
		load(User.class, "AMBER.User");
		load(CustomerRelation.class, "SFA.CustomerRelation");
		load(CustomerHierarchy.class, "SFA.CustomerHierarchy");
		load(CustomerHierarchyNodeType.class, "SFA.CustomerHierarchyNodeType");
		segment = row(CustomerSegment.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Garages").put("State", "A").put("HierarchyIndex", 1).put("HierarchyPath", "/1/"));
		row(SettingCore.class, new JSONObject().put("Id", UUID.randomUUID()).put("Code", Setting.DISPLAY_SEARCH_IN_REGISTRY_BUTTON).put("Value", "true"));
		edit = Robolectric.buildActivity(CustomerEditActivity.class, new Intent(app, CustomerEditActivity.class)
				.putExtra(CustomerEditActivity.EXTRA_RELATION_ID, CatalogContainer.AutomaxCustomerRelation.PROSPECT)).setup().get();
	}

	@After
	public void stop() {
		server.stop();
		syncServer.stop();
	}

	private static <T extends SfaEntity> void load(Class<T> type, String table) throws Exception {
		JSONArray rows = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/syncserver/data/tables/" + table + ".json")), StandardCharsets.UTF_8));
		for (int i = 0; i < rows.length(); i++) {
			row(type, rows.getJSONObject(i));
		}
	}

	private static <T extends SfaEntity> T row(Class<T> type, JSONObject json) throws Exception {
		T entity = type.newInstance();
		entity.updateFromJson(json);
		SfaApp.getInstance().getDao(type).save(entity);
		return entity;
	}

	/** The user types the ICO and taps the ARES button; the service handles the intent that the button started. */
	private DialogFragment lookUp(String ico) {
		((EditText) edit.findViewById(R.id.customer_detail_data_ico)).setText(ico);
		edit.findViewById(R.id.btnAres).performClick();
		Intent intent = shadowOf(edit.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(AresService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("pendingDialog");
	}

	private static String message(DialogFragment dialog) {
		return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) edit.findViewById(id)).getText().toString();
	}

	@Test
	public void newProspectIsFilledFromTheRegister() throws Exception {
		AresSubjectDialog dialog = (AresSubjectDialog) lookUp("27074358");
		assertEquals("Autoservis Novák s.r.o.", ((TextView) dialog.getDialog().findViewById(R.id.lblName)).getText().toString());
		dialog.getDialog().findViewById(R.id.btnApply).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Autoservis Novák s.r.o., Dlouhá 742/12a, 60200 Brno", text(R.id.name) + ", " + text(R.id.address_data) + " "
				+ text(R.id.addressLandRegistryNumber_data) + "/" + text(R.id.addressHouseNumber_data) + ", " + text(R.id.postNumber_data) + " " + text(R.id.city_data));

		((TreeViewSpinner) edit.findViewById(R.id.customer_detail_data_segment)).setSelected(Collections.singletonList(segment));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		edit.findViewById(R.id.apply).performClick();
		for (long end = System.currentTimeMillis() + 10000; !edit.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		CustomerFilter filter = new CustomerFilter();
		filter.Ico = "27074358";
		Customer c = SfaApp.getInstance().getDao(Customer.class).getByFilter(filter).get(0);
		assertEquals("Autoservis Novák s.r.o. Dlouhá, Autoservis Novák s.r.o. Brno CZ27074358 10 - 19 zaměstnanců", c.getName() + " " + c.getAddressStreet() + ", "
				+ c.getInvoiceName() + " " + c.getInvoiceCity() + " " + c.getDIC() + " " + c.getEmployeesCount());
		assertEquals(CatalogContainer.Countries.CZECH_REP, c.getInvoiceCountry().getId());
	}

	@Test
	public void unknownIcoShowsItsMessage() {
		assertEquals(edit.getString(R.string.ares_load_data_error_unknown_ico), message(lookUp("12345678")));
	}

	@Test
	public void icoOfAnotherCustomerOnTheServerStopsTheLookup() {
		assertTrue(message(lookUp("25596641")).startsWith("ICO 25596641 belongs to "));
	}

	@Test
	public void shortIcoAndUnreachableServiceShowTheirMessages() {
		assertEquals(edit.getString(R.string.ares_load_data_error_bad_ico), message(lookUp("1234567")));
		server.stop();
		assertEquals(edit.getString(R.string.ares_load_data_error_no_ares_service), message(lookUp("27074358")));
	}
}

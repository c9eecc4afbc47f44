/*
 * Runs the trip-template screen end to end under Robolectric with native graphics. Rows are stored
 * through the shared row helper. The launcher's menu opens the template list, a click on the first
 * row shows the detail, and the map inside it is then inspected. Helpers build customers and
 * template items, walk the view tree to collect views of one type or join their texts, and send
 * taps. Each tap idles the main looper, so work posted by the click runs before the assertions.
 * One test checks the camera target, marker pixel colours and info-window texts; the other checks
 * the fallback camera when nothing has coordinates.
 */
package cz.solmetro.sfa.ui.triptemplate;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DefaultMapMarkerHue;
import cz.solmetro.sfa.entities.Scenario;
import cz.solmetro.sfa.entities.TripTemplate;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the launcher's menu: a trip template's detail shows its customers as markers in their
 * hues, the camera on the area's centre and a tapped marker's info window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripTemplateMapTest {

    /**
     * Stores an active customer with a new random id and a fixed address. Every customer's info
     * window therefore shows the same second line, "Main 7, 11000 Prague"; only the name,
     * coordinates, contact and phone differ.
     */
    private static Customer customer(String name, double lat, double lng, String contact, String phone) throws Exception {
        return row(Customer.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name).put("State", "A")
                .put("AddressStreet", "Main").put("AddressHouseNumber", "7").put("AddressZip", "11000").put("AddressCity", "Prague")
                .put("ContactName", contact).put("Phone", phone).put("Latitude", lat).put("Longitude", lng).toString());
    }

    /**
     * Links a customer to a template at the given position. A null scenario is written as
     * JSONObject.NULL, so the key stays present with a null value, because org.json's put with a
     * plain null removes the key.
     */
    private static void item(TripTemplate template, Customer customer, Scenario scenario, int position) throws Exception {
        row(TripTemplateItem.class, new JSONObject().put("Id", UUID.randomUUID()).put("TripTemplateId", template.getId())
                .put("CustomerId", customer.getId()).put("ActivityAssigningScenarioId", scenario == null ? JSONObject.NULL : scenario.getId())
                .put("Position", position).put("State", "A").toString());
    }

    /**
     * Walks the tree depth-first and checks the root before its children, so matches come in
     * layout order. The same list is filled and returned at every level, so callers pass a new
     * ArrayList.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Joins the text of every TextView in tree order and puts a '|' after each one. Views reading
     * "A" and "B" give "A|B|", and a tree without TextViews adds nothing.
     */
    private static String texts(View root) {
        StringBuilder text = new StringBuilder();
        for (TextView view : views(root, TextView.class, new ArrayList<>())) {
            text.append(view.getText()).append('|');
        }
        return text.toString();
    }

    /**
     * A down and an up at one point and one instant make a tap. Idling the main looper afterwards
     * runs what the tap posted, such as showing an info window, before the caller asserts.
     */
    private static void tap(View view, Point p) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs a started MainActivity. Clicking the menu item only records the intent, so the
     * template activity is built from getNextStartedActivity and set up by hand. Returns the
     * detail container, which holds the template's name and the map wrapper.
     */
    private static View openMap(Activity main) {
        shadowOf(main).clickMenuItem(R.id.menu_trip_templates);
        Activity screen = Robolectric.buildActivity(TripTemplateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.lstTripTemplates);
        // getChildAt(0) is a laid-out row only when at least one template is listed, so each test
        // stores one before calling this. The looper idle lets the detail's posted work finish
        // before its view is looked up.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.trip_template_detail);
    }

    @Test
    public void showsCustomersAreaCentreAndInfoWindow() throws Exception {
        // The launcher is set up before any rows are stored, and its menu later opens the template
        // list.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The area's coordinates, 50.15 and 14.5, are also the midpoint of the two customers'
        // coordinates (50.1 to 50.2 and 14.4 to 14.6).
        OrgUnit area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Prague',State:'A',Latitude:50.15,Longitude:14.5}");
        Scenario visit = row(Scenario.class, "{Id:'" + UUID.randomUUID() + "',Name:'Sales visit',State:'A'}");
        TripTemplate template = row(TripTemplate.class, "{Id:'" + UUID.randomUUID() + "',Name:'Monday',State:'A',AreaId:'" + area.getId() + "'}");
        Customer alfa = customer("Alfa", 50.1, 14.4, "Ann", "111");
        Customer beta = customer("Beta", 50.2, 14.6, "Bob", "222");
        // Alfa carries the scenario at position 1. Beta has none at position 2, and its info
        // window later shows this as "No scenario".
        item(template, alfa, visit, 1);
        item(template, beta, null, 2);

        View detail = openMap(main);
        View wrap = detail.findViewById(R.id.mapwrap);
        // The template's name is the first text in the detail.
        assertTrue(texts(detail).startsWith("Monday|"));
        MapView mapView = views(wrap, MapView.class, new ArrayList<>()).get(0);
        GoogleMap map = mapView.getMap();
        CameraPosition camera = map.getCameraPosition();
        // A 1e-9 tolerance requires the target to equal the stored coordinates, not just lie near
        // them.
        assertEquals(50.15, camera.target.latitude, 1e-9);
        assertEquals(14.5, camera.target.longitude, 1e-9);

        // Renders the map into an ARGB bitmap so marker pixels can be read; this relies on the
        // class's native graphics mode.
        Bitmap drawn = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(drawn));
        for (Customer c : new Customer[] {alfa, beta}) {
            // Each customer's position is projected to a screen pixel. That pixel must be the
            // colour of full saturation and full value at the hue DefaultMapMarkerHue derives from
            // the customer's id, so markers are matched by id and not by order.
            Point p = map.getProjection().toScreenLocation(new LatLng(c.getLatitude(), c.getLongitude()));
            assertEquals(Color.HSVToColor(new float[] {new DefaultMapMarkerHue().hue(c.getId()), 1f, 1f}), drawn.getPixel(p.x, p.y));
        }

        // A tap at Alfa's point adds its info window as the MapView's first child. The window's
        // texts are name, street with number, zip with city, scenario name, and contact with
        // phone.
        tap(wrap, map.getProjection().toScreenLocation(new LatLng(50.1, 14.4)));
        assertEquals("Alfa|Main 7, 11000 Prague|Sales visit|Ann tel. 111|", texts(mapView.getChildAt(0)));
        // Tapping Beta replaces the window, so child 0 now holds Beta's texts.
        tap(wrap, map.getProjection().toScreenLocation(new LatLng(50.2, 14.6)));
        assertEquals("Beta|Main 7, 11000 Prague|No scenario|Bob tel. 222|", texts(mapView.getChildAt(0)));
    }

    @Test
    public void withoutLocationsTheMapStaysOnTheDefaultCentre() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Neither the area nor the only customer, Gama, has coordinates.
        OrgUnit area = row(OrgUnit.class, "{Id:'" + UUID.randomUUID() + "',Name:'Nowhere',State:'A'}");
        TripTemplate template = row(TripTemplate.class, "{Id:'" + UUID.randomUUID() + "',Name:'Friday',State:'A',AreaId:'" + area.getId() + "'}");
        item(template, row(Customer.class, "{Id:'" + UUID.randomUUID() + "',Name:'Gama',State:'A'}"), null, 1);

        View wrap = openMap(main).findViewById(R.id.mapwrap);
        MapView mapView = views(wrap, MapView.class, new ArrayList<>()).get(0);
        CameraPosition camera = mapView.getMap().getCameraPosition();
        // With nothing to place, the camera keeps 50.0 and 14.0 at zoom 10, and the zoom must
        // match exactly.
        assertEquals(50.0, camera.target.latitude, 1e-9);
        assertEquals(14.0, camera.target.longitude, 1e-9);
        assertEquals(10f, camera.zoom, 0f);
        // A tap at the centre hits no marker, so no info window is added and the MapView has no
        // children.
        tap(wrap, mapView.getMap().getProjection().toScreenLocation(camera.target));
        assertEquals(0, mapView.getChildCount());
    }
}

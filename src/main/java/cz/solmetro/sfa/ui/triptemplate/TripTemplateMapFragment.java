/*
 * Shows a trip template's customers as markers on a Google map, titled with the template's name.
 * The fragment finds the template by matching the id in its arguments against the known trip
 * templates, then nests a map control inside titled and outfit controls. The map control builds
 * its view once: it inflates a layout and adds a map fragment into it. When the map is ready, it
 * places one marker per customer that has a location and fits the camera to them. A marker-to-item
 * table, filled as markers are added, feeds the info window shown for a tapped marker.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.TitledControl;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.text.NullReplacement;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ChestMapMarkerHue;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DefaultMapMarkerHue;
import cz.solmetro.sfa.entities.MapMarkerHue;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.ui.MapWrapperLayout;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class TripTemplateMapFragment extends FragmentBase {
	
	@Override
	protected Control control() throws Exception {
		return new OutfitControl(
				() -> Objects.requireNonNull(getContext()),
				new TitledControl(
						() -> Objects.requireNonNull(getContext()),
						() -> {
							// The title is the name of the first template whose first id equals
							// the argument id; if none matches, an exception is thrown.
							UUID tripTemplateId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
							for(TripTemplateProxy proxy : TripTemplateProxy.getTripTemplates()) {
								if(proxy.GetFirstId().equals(tripTemplateId)) {
									return proxy.getName();
								}
							}
							throw new Exception("Cannot find TripTemplateProxy");
						},
						new TripTemplateMap(
								() -> Objects.requireNonNull(getContext()),
								() -> getChildFragmentManager(),
								() -> {
									// Same lookup as the title, but it yields the proxy itself, so
									// the map reads its area and items.
									UUID tripTemplateId = (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
									for(TripTemplateProxy proxy : TripTemplateProxy.getTripTemplates()) {
											if(proxy.GetFirstId().equals(tripTemplateId)) {
												return proxy;
											}
									}
									throw new Exception("Cannot find TripTemplateProxy");
								},
								new ChestMapMarkerHue((Chest)getActivity().getApplication(), new DefaultMapMarkerHue())
						)
				)
		);
	}
	
	/**
	 * The map and its info window are built lazily when view() is first called; init, update and
	 * clear do nothing.
	 */
	private static class TripTemplateMap implements Control {
		
		/**
		 * One frame is reused for every info window: getInfoContents refills it for each marker.
		 */
		private ViewGroup infoWindow;
		private final ListItemControl<Marker> infoWindowControl;
		private Value<View> view = null;
		private final MapMarkerHue mapMarkerHue;
		/**
		 * Filled only in the map-ready callback; every info-window lambda reads it with the shown
		 * marker, so it needs markers that callback added.
		 */
		private final Map<Marker, TripTemplateItem> markers;
		
		private TripTemplateMap(Value<Context> context, Value<FragmentManager> fragmentManager, Value<TripTemplateProxy> tripTemplate, MapMarkerHue mapMarkerHue) {
			this.mapMarkerHue = mapMarkerHue;
			markers = new HashMap<>();
			// Main text is the customer name; in a multitenant build the tenant is appended, e.g.
			// "Name (Tenant)". Other rows show the address, the scenario and the contact name with
			// a phone label and number.
			infoWindowControl =  new DefaultListItemControl<>(
					new EntityStateListItemControl(
							new DetailsListItemControl(
									new MainTextListItemControl(
											marker -> markers.get(marker).getCustomer().getName() +
													(SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant) ? (" (" + markers.get(marker).getCustomer().getTenant().getName() + ")") : "")
									),
									new InfoRowListItemControl(
											marker -> new CustomerAddressFormatter().format(context.value(), markers.get(marker).getCustomer()),
											new NullReplacement<>(
													marker -> markers.get(marker).getActivityAssigningScenarioId(),
													marker -> markers.get(marker).getActivityAssigningScenario().getName(),
													marker -> context.value().getString(R.string.select_trip_template_scenario_no_scenario)
											)
									),
									new InfoTextListItemControl(
											marker -> markers.get(marker).getCustomer().getContactName() + " " + context.value().getString(R.string.phone_short_label) + " " + markers.get(marker).getCustomer().getPhone()
									)
							),
							marker -> {
								// Both the scenario id and its icon must be set to use the decoded
								// icon file; otherwise the businessperson drawable is used.
								if (markers.get(marker).getActivityAssigningScenarioId() != null && markers.get(marker).getActivityAssigningScenario().getIcon() != null)  {
									return new BitmapDrawable(
											context.value().getResources(),
											BitmapFactory.decodeFile(markers.get(marker).getActivityAssigningScenario().getIcon().getLocalPath())
									);
								} else {
									return ContextCompat.getDrawable(context.value(), R.drawable.ic_businessperson);
								}
							},
							marker -> ContextCompat.getColor(context.value(), R.color.blue01)
					)
			);
			// Cached holds the built view group, so repeated view() calls reuse one map fragment
			// instead of adding a new one each time.
			view = new Cached<>(
					() -> {
						// default map position
						OrgUnit area = tripTemplate.value().getArea();
						// The camera starts on the template's area at zoom 10; a null latitude or
						// longitude falls back to 50.0 or 14.0 on its own.
						SupportMapFragment mapFragment = SupportMapFragment.newInstance(
								new GoogleMapOptions()
								.camera(
										new CameraPosition.Builder()
												.target(
														new LatLng(
																area.getLatitude() == null ? 50.0 : area.getLatitude(),
																area.getLongitude() == null ? 14.0 : area.getLongitude()
														)
												)
												.zoom(10.0f)
												.build()
								)
						);
						// The callback runs once the map is ready, after this builder has returned
						// the view group, so it can look up the wrapper through view.
						mapFragment.getMapAsync(
								googleMap -> {
									try {
										// my location
										if (PermissionUtils.checkLocatonPermission(context.value())) {
											// My-location is enabled only with location
											// permission, and the loop below reads it through
											// isMyLocationEnabled.
											googleMap.setMyLocationEnabled(true);
										}
										
										// markers
										List<TripTemplateItem> items = tripTemplate.value().getItems();
										LatLngBounds.Builder builder = new LatLngBounds.Builder();
										int count = 0;
										for(TripTemplateItem item : items) {
											Customer customer = item.getCustomer();
											// Customers without a location get no marker and add
											// nothing to the bounds.
											if(customer.hasLocation()) {
												LatLng latLng = new LatLng(customer.getLatitude(), customer.getLongitude());
												// The marker colour comes from the hue source keyed
												// by the customer id.
												MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(mapMarkerHue.hue(customer.getId())));
												// store marker
												markers.put(googleMap.addMarker(markerOptions), item);
												// extends bounds
												builder.include(latLng);
												count++;
											}
											// This check sits inside the item loop, so a known
											// device location joins the bounds and raises count on
											// each pass.
											if(googleMap.isMyLocationEnabled()) {
												Location lastKnownLocation = googleMap.getMyLocation();
												if(lastKnownLocation != null) {
													builder.include(new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
													count++;
												}
											}
										}
										// With count zero the builder has no points, so the camera
										// stays at the area default; otherwise it fits all points
										// with 50 pixels of padding.
										if(count > 0) {
											googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
										}
										
										MapWrapperLayout mapWrapperLayout = view.value().findViewById(R.id.mapwrap);
										// The wrapper gets the map and a 59 dp offset converted to
										// pixels for the current screen density.
										mapWrapperLayout.init(googleMap, ScreenUtils.dpToPixels(context.value(), 59));
										
										// initialize Info Control
										try {
											// A failure here is logged and shown as a toast, and
											// the adapter is still registered below.
											infoWindow = new FrameLayout(context.value());
											infoWindow.addView(
													infoWindowControl.view(infoWindow),
													new FrameLayout.LayoutParams(
															ScreenUtils.dpToPixels(context.value(), 340),
															ViewGroup.LayoutParams.WRAP_CONTENT
													)
											);
										} catch(Exception e) {
											LogMessage.logException(e);
											ScreenUtils.showToast(context.value(), R.string.unknown_error);
										}
										
										// getInfoWindow returns null, so the Maps library keeps
										// its default window frame and asks getInfoContents for
										// the inner view.
										googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
											
											// init map infoWindow
											@Override
											public View getInfoWindow(Marker marker) {
												// just return null, control only content is used
												return null;
											}
											
											@Override
											public View getInfoContents(Marker marker) {
												try {
													// The shared frame is refilled for this marker;
													// position 0 is passed as the item index.
													infoWindowControl.update(infoWindow, marker, 0);

													MapWrapperLayout mapWrapperLayout = view.value().findViewById(R.id.mapwrap);
													// Registers the shown marker and its view with the
													// wrapper layout.
													mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
													return infoWindow;
												}
												catch(Exception e) {
													LogMessage.logException(e);
													try {
														ScreenUtils.showToast(context.value(), R.string.unknown_error);
													} catch(Exception sme) {
														LogMessage.logException(sme);
													}
													// With null contents the map shows its default info
													// window for the marker.
													return null;
												}
											}
										});
									}
									catch(Exception e) {
										// Errors from the whole setup are logged and shown as a
										// toast; an error while reporting is silently dropped.
										try {
											LogMessage.logException(e);
											ScreenUtils.showToast(context.value(), R.string.unknown_error);
										} catch(Exception sme) {
										}
									}
								}
						);
						
						// Inflated with no parent; the caller places the returned group in the
						// screen.
						ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context.value()).inflate(R.layout.trip_template_map_view, null);
						
						// add map into the placeholders frame
						fragmentManager.value().beginTransaction().add(R.id.map, mapFragment).commit();
						
						// commit() only schedules the transaction, so the map fragment joins the
						// R.id.map container later, not before this returns.
						return viewGroup;
					}
			);
		}
		
		@Override
		public void init() throws Exception {
		}
		
		@Override
		public View view() throws Exception {
			// The first call builds the map view; later calls return the same cached group.
			return view.value();
		}
		
		@Override
		public void update() throws Exception {
		}
		
		@Override
		public void clear() throws Exception {
		}
		
	}
	
}

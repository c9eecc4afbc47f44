/*
 * Reads all trip templates once in onCreate, shows their names in the injected list and, on a
 * click, builds a TripTemplateMapFragment for the clicked template and swaps it into the
 * trip_template_detail container. The click handler looks up the same list that supplied the
 * names, so a list position maps to the matching template.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.TripTemplateProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip templates by name; a click shows the template's detail beside the list: its map
 * (TripTemplateMapFragment with the template's first id as the detail's item id).
 */
public class TripTemplateActivity extends FragmentActivityBase {
	@IView
	private ListView lstTripTemplates;

	@Override
	protected int getLayoutResId() {
		return R.layout.trip_template_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This list is fetched once and captured by the click lambda below, so a click at position
		// N reads the template from this snapshot and not from a new query.
		List<TripTemplateProxy> templates = TripTemplateProxy.getTripTemplates();
		List<String> names = new ArrayList<>();
		for (TripTemplateProxy template : templates) {
			names.add(template.getName());
		}
		lstTripTemplates.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		lstTripTemplates.setOnItemClickListener((parent, view, position, id) -> {
			Bundle arguments = new Bundle();
			// Only the template's first id goes to the map fragment, under this literal key.
			arguments.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", templates.get(position).GetFirstId());
			TripTemplateMapFragment fragment = new TripTemplateMapFragment();
			fragment.setArguments(arguments);
			// replace removes the map of any earlier click from the container, so only one detail
			// is shown at a time.
			getSupportFragmentManager().beginTransaction().replace(R.id.trip_template_detail, fragment).commit();
		});
	}
}

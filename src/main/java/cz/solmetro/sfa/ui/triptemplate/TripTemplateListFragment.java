/*
 * Lists the trip templates with an adapter whose items are the template objects themselves. Each
 * row shows the template's name, and a click hands the clicked template to the hosting
 * AddActivityActivity.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.ui.activity.AddActivityActivity;

/**
 * The trip templates by name; a picked one goes to AddActivityActivity.
 */
public class TripTemplateListFragment extends ListFragmentBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter holds TripTemplateProxy items rather than strings, so getView overwrites the
		// row text with getName instead of the item's toString.
		setListAdapter(new ArrayAdapter<TripTemplateProxy>(getActivity(), android.R.layout.simple_list_item_1,
				TripTemplateProxy.getTripTemplates()) {
			@Override
			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((android.widget.TextView) view).setText(getItem(position).getName());
				return view;
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position) {
		// The cast that follows works only while the host is AddActivityActivity; any other host
		// throws ClassCastException on the first click.
		super.onListItemClick(l, v, position);
		((AddActivityActivity) getActivity()).onTripTemplateSelected((TripTemplateProxy) l.getItemAtPosition(position));
	}
}

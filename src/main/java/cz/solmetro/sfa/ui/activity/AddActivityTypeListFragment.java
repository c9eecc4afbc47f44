package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.AddActivityType;

/**
 * The first step of adding activities: business, non-business, acquisition or from a trip template.
 */
public class AddActivityTypeListFragment extends ListFragmentBase {
	private static final int[] TITLES = {R.string.business_activity, R.string.non_business_activity,
			R.string.acquisition_visit, R.string.trip_templates};
	private OnAddActivitySelectedListener _listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		_listener = (OnAddActivitySelectedListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position) {
		super.onListItemClick(l, v, position);
		_listener.onAddActivitySelected(AddActivityType.values()[position]);
	}

	public interface OnAddActivitySelectedListener {
		void onAddActivitySelected(AddActivityType type);
	}
}

package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.entities.UserDayInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The customers of a trip template, all checked; the checked ones get a visit on the day, each by
 * the item's scenario.
 */
public class AddFromTripTemplateFragment extends FragmentBase {
	private ListView _list;
	private final List<TripTemplateItem> _items = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_list = new ListView(getActivity());
		_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		return _list;
	}

	public void setTripTemplate(TripTemplateProxy trip) {
		_items.clear();
		List<String> names = new ArrayList<>();
		for (TripTemplateItem item : trip.getItems()) {
			Customer customer = item.getCustomer();
			if (customer != null) {
				_items.add(item);
				names.add(customer.getName());
			}
		}
		_list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < names.size(); i++) {
			_list.setItemChecked(i, true);
		}
	}

	public void addSelectedCustomersFromTripTemplate() {
		UserDayInfo day = getDao(UserDayInfo.class).load((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.activity.AddFromTripTemplateFragment.dayInfo"));
		int position = getArguments().getInt("cz.solmetro.sfa.ui.activity.AddFromTripTemplateFragment.position");
		SparseBooleanArray checked = _list.getCheckedItemPositions();
		for (int i = 0; i < _items.size(); i++) {
			if (checked.get(i)) {
				TripTemplateItem item = _items.get(i);
				new ActivitySfa(day, ActivityType.getVisitType(), item.getCustomer(), position++, item.getActivityAssigningScenario()).save();
			}
		}
	}
}

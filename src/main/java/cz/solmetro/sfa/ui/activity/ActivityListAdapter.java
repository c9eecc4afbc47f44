package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.filters.ActivitySfaFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities of the user's day (rows of ActivitySfaListData), named by their activity.
 */
public class ActivityListAdapter extends BaseAdapter {
	private final Context _context;
	private final List<ActivitySfaListData> _activities;

	public ActivityListAdapter(Context context, List<ActivitySfaListData> activities) {
		_context = context;
		_activities = activities;
	}

	/** The current user's activities of today in every tenant. */
	public static ActivityListAdapter forToday(Context context) {
		SfaDate today = SfaDate.getToday();
		List<ActivitySfaListData> rows = new ArrayList<>();
		for (ITenant tenant : SfaApp.getTenants()) {
			rows.addAll(ActivitySfaListData.getByFilter(ActivitySfaFilter.getForDay(today, User.getCurrentId(), null), tenant,
					UserDayInfoProxy.getOrCreate(today)));
		}
		return new ActivityListAdapter(context, rows);
	}

	public List<ActivitySfaListData> getActivities() {
		return _activities;
	}

	@Override
	public int getCount() {
		return _activities.size();
	}

	@Override
	public ActivitySfaListData getItem(int position) {
		return _activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(_context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getActivity().getName());
		return view;
	}
}

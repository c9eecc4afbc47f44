package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.DateUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityType;
import cz.solmetro.sfa.entities.UserDayInfo;

import java.util.Date;
import java.util.UUID;

/**
 * A non-business activity of the chosen type: its time on the day and a description.
 */
public class AddNonBusinessActivityFragment extends FragmentBase {
	private TimePicker _start, _end;
	private EditText _description;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_activity_time_fragment, container, false);
		_start = view.findViewById(R.id.time_start);
		_end = view.findViewById(R.id.time_end);
		_start.setIs24HourView(true);
		_end.setIs24HourView(true);
		_description = view.findViewById(R.id.description);
		return view;
	}

	private UUID dayInfoId() {
		return (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.DayInfoDate");
	}

	public boolean isTimeValid() {
		return !AddAcquisitionActivityFragment.timeOn(dayInfoId(), _end).before(AddAcquisitionActivityFragment.timeOn(dayInfoId(), _start));
	}

	/** Saves the activity with its planned time, duration and description. */
	public void updateObject() {
		Date start = AddAcquisitionActivityFragment.timeOn(dayInfoId(), _start);
		Date end = AddAcquisitionActivityFragment.timeOn(dayInfoId(), _end);
		ActivitySfa activity = new ActivitySfa(getDao(UserDayInfo.class).load(dayInfoId()),
				getDao(ActivityType.class).load((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.ActivityType")),
				null, getArguments().getInt("cz.solmetro.sfa.ui.activity.AddNonBusinessActivityFragment.Position"), null);
		activity.setPlannedDateTime(start);
		activity.setPlannedDuration((int) DateUtils.minutesBetween(start, end));
		activity.setRealizationBegin(start);
		activity.setRealizationEnd(end);
		activity.setDescription(_description.getText().toString());
		activity.save();
	}
}

package cz.solmetro.sfa.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.UserDayInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * The time of a planned acquisition visit on the day (start and end).
 */
public class AddAcquisitionActivityFragment extends FragmentBase {
	static final String ARG_DAY_INFO = "cz.solmetro.sfa.ui.activity.AddAcquisitionActivityFragment.DayInfoDate";
	private TimePicker _start, _end;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_activity_time_fragment, container, false);
		_start = view.findViewById(R.id.time_start);
		_end = view.findViewById(R.id.time_end);
		_start.setIs24HourView(true);
		_end.setIs24HourView(true);
		view.findViewById(R.id.description).setVisibility(View.GONE);
		return view;
	}

	/** The picked time on the activities' day (today without a day info). */
	static Date timeOn(UUID dayInfoId, TimePicker picker) {
		UserDayInfo day = dayInfoId == null ? null : cz.solmetro.sfa.SfaApp.getInstance().getDao(UserDayInfo.class).load(dayInfoId);
		Calendar c = Calendar.getInstance();
		c.setTime((day != null ? day.getDate() : SfaDate.getToday()).toDate());
		c.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
		c.set(Calendar.MINUTE, picker.getCurrentMinute());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public Date getTimeStart() {
		return timeOn((UUID) getArguments().getSerializable(ARG_DAY_INFO), _start);
	}

	public Date getTimeEnd() {
		return timeOn((UUID) getArguments().getSerializable(ARG_DAY_INFO), _end);
	}
}

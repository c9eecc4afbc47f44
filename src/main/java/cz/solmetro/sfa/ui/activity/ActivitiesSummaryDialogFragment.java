/*
 * Builds a dialog that sums up a list of activities: how many were not cancelled, how many of
 * those are visits, and their order count, piece count and prices with and without VAT.
 * onCreateDialog first makes sure an adapter is present, then inflates the layout and binds its
 * text views in findViews. It then fills them through updateSummary, which makes one pass over the
 * adapter's activities. findViews must run before updateSummary, because the summary writes
 * straight into the bound fields.
 */
package cz.solmetro.sfa.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivitySfaListData;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;

public class ActivitiesSummaryDialogFragment extends DialogFragmentBase{
	/**
	 * Source of the activities summed up; set by newInstance or, when absent, filled in
	 * onCreateDialog.
	 */
	private ActivityListAdapter _activityAdapter;
	private TextView summary_activities;
	private TextView summary_visits;
	private TextView summary_orders;
	private TextView summary_pcs;
	private TextView lblPriceWithoutVAT;
	private TextView lblPriceWithVAT;
	
	public static ActivitiesSummaryDialogFragment newInstance(Fragment targetFragment, ActivityListAdapter adapter){
		// Instantiate the dialog and set its target fragment
		final ActivitiesSummaryDialogFragment df = new ActivitiesSummaryDialogFragment();
		// The adapter is kept only in a field; a dialog the system recreates without it reads
		// today's activities again, as the launcher's day summary does.
		df._activityAdapter = adapter;
		df.setTargetFragment(targetFragment,0);
		return df;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (_activityAdapter == null) {
			_activityAdapter = ActivityListAdapter.forToday(getActivity());
		}
		@SuppressLint("InflateParams") final View view = createView();
		findViews(view);
		updateForm();
		// Build dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.activities_summary);
		builder.setView(view);
		// A null listener leaves the button with only the dialog's default dismiss behavior.
		builder.setPositiveButton(R.string.ok, null);

		return builder.create();
	}
	
	private View createView() {
		final LayoutInflater layoutInflater =
				(LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the dialog builder attaches the view itself; this is why
		// onCreateDialog suppresses the InflateParams warning.
		return layoutInflater.inflate(R.layout.activities_summary_fragment, null);
	}
	
	private void findViews(View v ) {
		summary_activities = 	(TextView) v.findViewById(R.id.summary_activities);
		summary_visits = 	(TextView) v.findViewById(R.id.summary_visits);
		summary_orders = 	(TextView) v.findViewById(R.id.summary_orders);
		lblPriceWithoutVAT = (TextView) v.findViewById(R.id.lblPriceWithoutVAT);
		lblPriceWithVAT = (TextView) v.findViewById(R.id.lblPriceWithVAT);
		summary_pcs = 	(TextView) v.findViewById(R.id.summary_pcs);
	}

	private void updateForm() {
		updateSummary();
	}
	
	/**
	 * Must run after findViews and while the fragment is attached, since it calls getActivity.
	 * Cancelled activities are skipped entirely, so their orders, prices and pieces add nothing.
	 * Example: a cancelled visit, a visit with 2 orders and another activity with 1 order give 2
	 * activities, 1 visit and 3 orders.
	 */
	public void updateSummary() {
		int activities = 0;
		int visits = 0;
		int orders = 0;
		int pcs = 0;
		double totalPriceWithoutVat =0;
		double totalPriceWithVat =0;

		for (final ActivitySfaListData listData : _activityAdapter.getActivities()) {
			// state is dereferenced, so every listed activity needs a non-null state; typeId below
			// has the same need.
			if (listData.state.equals(ActivityState.CANCELLED)) {
				continue;
			}

			activities++;

			if (listData.typeId.equals(CatalogContainer.ActivityTypes.VISIT)) {
				visits++;
			}

			orders += listData.ordersCnt;
			totalPriceWithoutVat +=listData.totalPriceWithoutVAT;
			totalPriceWithVat +=listData.totalPriceWithVAT;
			pcs += listData.totalPcs;
		}

		// Counts are appended straight after the label text, so any separator must already be in
		// the string resource; the price lines add ": " themselves.
		summary_activities.setText(getActivity().getString(R.string.activities_summary_activities) + activities);
		summary_visits.setText(getActivity().getString(R.string.activities_summary_visits) + visits);
		summary_orders.setText(getActivity().getString(R.string.activities_summary_orders) + Integer.toString(orders));
		lblPriceWithoutVAT.setText(getActivity().getString(R.string.without_vat_abbrev) +": " + TextUtils.formatPriceWithCurrency(totalPriceWithoutVat));
		lblPriceWithVAT.setText(getActivity().getString(R.string.include_vat)+ ": " +TextUtils.formatPriceWithCurrency(totalPriceWithVat));
		summary_pcs.setText(getActivity().getString(R.string.activities_summary_pcs) + Integer.toString(pcs));
		
	}
	
	
}

package cz.solmetro.sfa.ui.customfilters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;

import java.io.Serializable;

/**
 * Edits a custom filter (a Serializable given in EXTRA_CUSTOM_FILTER) in the fragment of the
 * subclass; Apply writes the controls into the filter and returns it as the result.
 */
public abstract class CustomFilterActivity extends FragmentActivityBase implements ICustomFilterProvider
{
	public static final String EXTRA_CUSTOM_FILTER = "cz.solmetro.sfa.ui.customfilters.CustomFilterActivity.CustomFilter";

	private Serializable _customFilter;

	protected abstract CustomFilterFragment getFragmentInstance(Bundle args);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_customFilter = savedInstanceState != null ? savedInstanceState.getSerializable(EXTRA_CUSTOM_FILTER)
				: getIntent().getSerializableExtra(EXTRA_CUSTOM_FILTER);
		setContentView(R.layout.custom_filter_activity);
		showForm(getSupportFragmentManager(), getFragmentInstance(getIntent().getExtras()), findViewById(R.id.btnApply), this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable(EXTRA_CUSTOM_FILTER, _customFilter);
	}

	@Override
	public Serializable getCustomFilter()
	{
		return _customFilter;
	}

	@Override
	public void onCustomFilterChanged()
	{
		setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_CUSTOM_FILTER, _customFilter));
		finish();
	}

	/**
	 * Puts the fragment in the container (unless it is there from before a recreation); Apply updates
	 * the filter and tells the provider.
	 */
	private static void showForm(FragmentManager manager, CustomFilterFragment fragment, View btnApply, ICustomFilterProvider provider)
	{
		if (manager.findFragmentById(R.id.filterContainer) == null)
			manager.beginTransaction().add(R.id.filterContainer, fragment).commitNow();
		btnApply.setOnClickListener(v -> {
			((CustomFilterFragment) manager.findFragmentById(R.id.filterContainer)).updateFilter();
			provider.onCustomFilterChanged();
		});
	}

	/**
	 * The form of a filter: finds its views, fills them, shows the filter's values and writes them
	 * back in updateFilter.
	 */
	public static abstract class CustomFilterFragment extends FragmentBase
	{
		protected ICustomFilterProvider _filterProvider;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			_filterProvider = getParent(ICustomFilterProvider.class, true);
		}

		@Override
		protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			super.onConfigureView(view, inflater, container, savedInstanceState);
			findViews(view);
			initControls();
			updateControls();
		}

		protected abstract void findViews(View view);

		protected abstract void initControls();

		protected abstract void updateControls();

		public abstract void updateFilter();
	}

	/**
	 * The filter form in a dialog over a host (parent fragment or activity) that provides the filter;
	 * Apply updates it, tells the host and closes.
	 */
	public static abstract class CustomFilterDialog extends DialogFragmentBase implements ICustomFilterProvider
	{
		protected abstract String getDialogTitle();

		protected abstract CustomFilterFragment getFragmentInstance(Bundle args);

		@Override
		protected int getLayoutResId()
		{
			return R.layout.custom_filter_activity;
		}

		@Override
		protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			super.onConfigureView(view, inflater, container, savedInstanceState);
			if (getDialog() != null)
				getDialog().setTitle(getDialogTitle());
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			CustomFilterActivity.showForm(getChildFragmentManager(), getFragmentInstance(getArguments()), view.findViewById(R.id.btnApply), this);
		}

		@Override
		public Serializable getCustomFilter()
		{
			return getParent(ICustomFilterProvider.class, true).getCustomFilter();
		}

		@Override
		public void onCustomFilterChanged()
		{
			getParent(ICustomFilterProvider.class, true).onCustomFilterChanged();
			dismiss();
		}
	}
}

/*
 * Lists the uncaught-exception log files reported by the exception handler and shows the chosen
 * one. The list fragment rebuilds its adapter from the handler's current file list on every
 * resume, keeps the selected position across state saves, and itself answers file-name requests.
 * When its layout has a detail pane, it places a detail fragment there that targets itself and
 * tells that fragment to refresh on each click. Without the pane, each click starts the detail
 * activity with the chosen file name as an extra.
 */
package cz.solmetro.amber.ui.uncaughtexception;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.R;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.listeners.IUncaughtExceptionFileProvider;
import cz.solmetro.amber.utils.LoggingUncaughtExceptionHandler;

public class UncaughtExceptionListActivity extends FragmentActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uncaught_exception_activity);

		// Skipped on recreation because the fragment manager restores the existing list fragment.
		if (savedInstanceState == null) {
			initialize();
		}
	}

	private void initialize() {
		FragmentManager man = getSupportFragmentManager();
		FragmentTransaction ft = man.beginTransaction();

		ft.replace(R.id.pnlContainer, UncaughtExceptionListFragment.newInstance(null));

		ft.commit();
	}

	public static class UncaughtExceptionListFragment extends ListFragmentBase implements
			IUncaughtExceptionFileProvider {
		private static final String SAVE_STATE_LIST_POSITION =
				"cz.solmetro.amber.ui.uncaughtexception.UncaughtExceptionListActivity.UncaughtExceptionListFragment.ListPosition";

		public static UncaughtExceptionListFragment newInstance(Fragment targetFragment) {
			UncaughtExceptionListFragment fragment = new UncaughtExceptionListFragment();
			fragment.setTargetFragment(targetFragment, 0);
			return fragment;
		}

		/**
		 * Position of the chosen row, or -1 when nothing is chosen; it indexes the adapter built
		 * in updateList.
		 */
		private int _selectedPosition = -1;
		private UncaughtExceptionAdapter _adapter;
		private FrameLayout pnlDetail;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.uncaught_exception_list_fragment, container, false);
			findViews(view);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Restores the position stored by onSaveInstanceState, or -1 if it is absent.
			if (savedInstanceState != null) {
				_selectedPosition =
						savedInstanceState.getInt(SAVE_STATE_LIST_POSITION, -1);
			}

			if (getListView() != null) {
				getListView().setItemChecked(_selectedPosition, true);
			}

			// Each activity creation puts a new detail fragment into the pane, with this fragment
			// as its target so it reads the selection from getUncaughtExceptionFileName.
			if (isDualLayout()) {
				getFragmentManager().beginTransaction()
						.replace(R.id.pnlDetail, UncaughtExceptionDetailActivity.UncaughtExceptionDetailFragment.newInstance(this)).commit();
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			updateControls();
		}


		@Override
		public void onDestroy() {
			super.onDestroy();
			// From here on getUncaughtExceptionFileName returns null whatever position is
			// selected.
			_adapter = null;
		}

		@Override
		public String getUncaughtExceptionFileName() {
			return _selectedPosition == -1 || _adapter == null ? null : (String) _adapter.getItem(_selectedPosition);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt(SAVE_STATE_LIST_POSITION,
					_selectedPosition);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position) {
			super.onListItemClick(l, v, position);

			// The position is stored before either branch so both the pane and the started
			// activity see the new file name.
			_selectedPosition = position;
			getListView().setItemChecked(position, true);

			// In the two-pane layout the pane holds the fragment placed in onActivityCreated,
			// which re-reads the name from this fragment.
			if (isDualLayout()) {
				((UncaughtExceptionDetailActivity.UncaughtExceptionDetailFragment) getFragmentManager().findFragmentById(R.id.pnlDetail)).onItemChanged();
			} else {
				Intent intent = new Intent(getActivity(), UncaughtExceptionDetailActivity.class);
				intent.putExtra(UncaughtExceptionDetailActivity.EXTRA_FILE_NAME, getUncaughtExceptionFileName());
				startActivity(intent);
			}
		}

		private void findViews(View view) {
			pnlDetail = view.findViewById(R.id.pnlDetail);
		}

		private void updateControls() {
			updateList();
		}

		private void updateList() {
			// Rebuilt on each resume, so files written since the last visit appear; the row order
			// is whatever the handler returns.
			String[] files = LoggingUncaughtExceptionHandler.getInstance().getErrorFileList().toArray(new String[0]);

			_adapter = new UncaughtExceptionAdapter(getActivity(), files);
			setListAdapter(_adapter);
		}

		private boolean isDualLayout() {
			// The detail pane exists only in layouts that provide it, so its presence switches
			// between two-pane and single-pane behaviour.
			return pnlDetail != null;
		}
	}
}

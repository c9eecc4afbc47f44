/*
 * Shows the text of one uncaught-exception log file. The activity reads the file name from its
 * starting intent and hosts the detail fragment in its container. The fragment asks a file-name
 * provider for the name each time it resumes or is told the selection changed, then reads that
 * file from the exception handler's directory into a text view. The provider is its target
 * fragment or, if it has none, its hosting activity. The list screen reuses the same fragment in
 * its two-pane layout, with itself as the target.
 */
package cz.solmetro.amber.ui.uncaughtexception;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.R;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.listeners.IUncaughtExceptionFileProvider;
import cz.solmetro.amber.utils.LoggingUncaughtExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class UncaughtExceptionDetailActivity extends FragmentActivityBase
		implements IUncaughtExceptionFileProvider {
	/**
	 * Intent extra key carrying the name of the file to show, relative to the exception handler's
	 * directory.
	 */
	public static final String EXTRA_FILE_NAME = "cz.solmetro.amber.ui.uncaughtexception.UncaughtExceptionDetailActivity.FileName";
	private String _fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uncaught_exception_activity);
		_fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);

		// After recreation the fragment manager restores the existing fragment, so one is added
		// only on first creation.
		if (savedInstanceState == null) {
			initialize();
		}
	}

	@Override
	public String getUncaughtExceptionFileName() {
		return _fileName;
	}

	private void initialize() {
		FragmentManager man = getSupportFragmentManager();
		FragmentTransaction ft = man.beginTransaction();

		// A null target makes the fragment fall back to this activity as its file-name provider.
		ft.replace(R.id.pnlContainer, UncaughtExceptionDetailFragment.newInstance(null));

		ft.commit();
	}

	public static class UncaughtExceptionDetailFragment extends FragmentBase {

		public static UncaughtExceptionDetailFragment newInstance(Fragment targetFragment) {
			UncaughtExceptionDetailFragment fragment = new UncaughtExceptionDetailFragment();
			fragment.setTargetFragment(targetFragment, 0);
			return fragment;
		}

		private TextView lblText;
		private IUncaughtExceptionFileProvider _fileNameProvider;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			assignListeners();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.uncaught_exception_detail_fragment, container,
					false);
			findViews(view);
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			updateControls();
		}

		public void onItemChanged() {
			updateControls();
		}

		private void assignListeners() {
			try {
				// If the target does not implement the provider interface, the provider is left
				// null.
				_fileNameProvider = (IUncaughtExceptionFileProvider) getTarget();
			} catch (ClassCastException cce) {
				_fileNameProvider = null;
			}
		}

		private void findViews(View view) {
			lblText = view.findViewById(R.id.lblText);
		}

		private void updateControls() {
			String fileName = _fileNameProvider.getUncaughtExceptionFileName();

			String text;
			// With no file chosen, a prompt string is shown instead of file contents.
			if (fileName == null) {
				text = getString(R.string.select_record_to_show);
			} else {
				try {
					File file = new File(LoggingUncaughtExceptionHandler.getInstance().getFilePath(),
							fileName);
					BufferedReader br = new BufferedReader(new FileReader(file));

					String line;
					text = "";
					// Each line gets a trailing newline back, so the shown text ends with one; any
					// open or read failure replaces the whole text with an error string.
					while ((line = br.readLine()) != null) {
						text += line + "\n";
					}

					br.close();
				} catch (Exception e) {
					text = getString(R.string.error_loading_file);
				}
			}

			lblText.setText(text);
		}

		private Object getTarget() {
			// A target fragment, as set by the list screen, takes precedence over the hosting
			// activity.
			if (getTargetFragment() == null) {
				return getActivity();
			} else {
				return getTargetFragment();
			}
		}
	}
}

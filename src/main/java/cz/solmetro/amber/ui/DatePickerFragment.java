/*
 * Builds a date picker dialog fragment. newInstance packs the title and starting date into the
 * argument bundle, and onCreateDialog reads them back whenever the dialog is created, so they
 * survive fragment recreation.
 */
package cz.solmetro.amber.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

/**
 * A date picker dialog that reports the picked date to its target fragment, or else to its
 * activity, as a DatePickerDialog.OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {
    private static final String EXTRA_TITLE = "cz.solmetro.amber.ui.DatePickerFragment.Title";
    private static final String EXTRA_DATE = "cz.solmetro.amber.ui.DatePickerFragment.Date";

    public static DatePickerFragment newInstance(final Fragment target, final String title, final Calendar date) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        args.putSerializable(EXTRA_DATE, date);
        final DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        // Request code 0; the target is the object that receives the picked date, so it must
        // implement OnDateSetListener.
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Calendar date = (Calendar) requireArguments().getSerializable(EXTRA_DATE);
        // Without a target fragment the hosting activity receives the date; the cast below throws
        // ClassCastException if the chosen object is not a listener.
        final Object target = getTargetFragment() != null ? getTargetFragment() : getActivity();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month is passed
        // without adjustment.
        final DatePickerDialog dialog = new DatePickerDialog(requireContext(), (DatePickerDialog.OnDateSetListener) target,
            date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(requireArguments().getString(EXTRA_TITLE));
        return dialog;
    }
}

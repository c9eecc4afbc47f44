/*
 * Hosts a CustomerFilterFragment inside a DialogFragment and passes it, through the arguments, the
 * filter given to newInstance; the form dismisses the dialog after applying.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import cz.solmetro.sfa.filters.CustomerFilter;

/**
 * The customer filter form (CustomerFilterFragment) in a dialog.
 */
public class CustomerFilterDialogFragment extends DialogFragment {

    private static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.customer.CustomerFilterDialogFragment.Filter";

    public static CustomerFilterDialogFragment newInstance(CustomerFilter filter) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_FILTER, filter);
        CustomerFilterDialogFragment fragment = new CustomerFilterDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // A generated id lets the child fragment transaction target this frame.
        frame.setId(View.generateViewId());
        // Only on first creation: after recreation the child fragment manager restores the form
        // itself, and adding another would stack a second form.
        if (savedInstanceState == null) {
            CustomerFilterFragment form = new CustomerFilterFragment();
            // Set before the form's view exists, so setFilter only stores it and onConfigureView
            // shows it.
            form.setFilter((CustomerFilter) getArguments().getSerializable(EXTRA_FILTER));
            getChildFragmentManager().beginTransaction().replace(frame.getId(), form).commit();
        }
        return frame;
    }
}

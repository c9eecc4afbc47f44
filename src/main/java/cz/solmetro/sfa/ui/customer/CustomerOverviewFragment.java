/*
 * Counts the customers that the filter in the arguments selects, or that a new default
 * CustomerFilter selects when none was set, and groups them by relation name. It then builds a
 * vertical list of text views in code: the total first, then one line per relation in the
 * TreeMap's natural string order.
 */
package cz.solmetro.sfa.ui.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.util.Map;
import java.util.TreeMap;

/**
 * The overview of the customers the section's filter selects: their count, and the count of each
 * relation.
 */
public class CustomerOverviewFragment extends FragmentBase {
    private static final String ARG_FILTER = CustomerOverviewFragment.class.getName() + ".Filter";

    /**
     * Reuses an existing arguments bundle and calls setArguments only for a new one. The filter is
     * read only in onCreateView, so a filter set after the view exists is not shown until the view
     * is created again.
     */
    public void setFilter(CustomerFilter filter) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        args.putSerializable(ARG_FILTER, filter);
        if (getArguments() == null) {
            setArguments(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the filter is null, and the query below falls back to an empty
        // CustomerFilter.
        CustomerFilter filter = getArguments() == null ? null : (CustomerFilter) getArguments().getSerializable(ARG_FILTER);
        Map<String, Integer> byRelation = new TreeMap<>();
        int count = 0;
        for (Customer customer : getDao(Customer.class).getByFilter(filter == null ? new CustomerFilter() : filter)) {
            // Customers without a relation are counted under the not-assigned text. Example:
            // relations A, A and none give the lines "A: 2" and "<not assigned>: 1".
            String relation = customer.getRelation() == null ? getString(R.string.not_assigned) : customer.getRelation().getName();
            // merge puts 1 for a new key and adds 1 for a key already present.
            byRelation.merge(relation, 1, Integer::sum);
            count++;
        }
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, so on a screen with density 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        TextView total = new TextView(inflater.getContext());
        // Only the total line has an id; the relation lines are added without one.
        total.setId(R.id.lblCustomerCount);
        total.setText(getString(R.string.customer_overview_count, count));
        view.addView(total);
        for (Map.Entry<String, Integer> entry : byRelation.entrySet()) {
            TextView line = new TextView(inflater.getContext());
            line.setText(entry.getKey() + ": " + entry.getValue());
            view.addView(line);
        }
        return view;
    }
}

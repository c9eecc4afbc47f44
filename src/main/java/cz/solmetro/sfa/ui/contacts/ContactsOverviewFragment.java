/*
 * Loads the filter's contacts synchronously through the DAO, counts them per formatted type, and
 * writes the total and one line per type into two text views. onConfigureView fills them on
 * creation, and onFilterChanged must be called again whenever the parent's filter changes.
 */
package cz.solmetro.sfa.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.base.CustomerContactBase;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Overview of the contacts of the section's filter: their number, and their number by type.
 */
public class ContactsOverviewFragment extends FragmentBase {

    @IView
    private TextView txtTotal;

    @IView
    private TextView txtByType;

    @Override
    protected int getLayoutResId() {
        return R.layout.contacts_overview_fragment;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);
        onFilterChanged();
    }

    public void onFilterChanged() {
        List<CustomerContact> contacts = getDao(CustomerContact.class).getByFilter(
                getParent(ICustomerContactFilterProvider.class, true).getCustomerContactFilter());
        // A TreeMap keeps the type lines sorted by their formatted label.
        Map<String, Integer> byType = new TreeMap<>();
        for (CustomerContact contact : contacts) {
            String type = CustomerContactBase.Properties.TYPE.formatValue(getContext(), contact.getType());
            // Example: types formatted as A, B, A give {A=2, B=1}, shown as two lines.
            byType.put(type, byType.containsKey(type) ? byType.get(type) + 1 : 1);
        }
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, Integer> entry : byType.entrySet()) {
            lines.append(getString(R.string.contacts_overview_type, entry.getKey(), entry.getValue())).append('\n');
        }
        txtTotal.setText(getString(R.string.contacts_overview_total, contacts.size()));
        // trim drops the last newline; with no contacts the type text is empty.
        txtByType.setText(lines.toString().trim());
    }
}

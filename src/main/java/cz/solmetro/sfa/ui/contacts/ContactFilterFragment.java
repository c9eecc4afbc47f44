/*
 * Edits the contact filter in four views. It fills them from a filter passed in as an argument or
 * through changeFilter. Apply builds a new filter from the views and hands it to the parent
 * IContactFilterListener. Both spinners start with a null entry meaning all, which maps to a null
 * filter field.
 */
package cz.solmetro.sfa.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.SimpleObjectAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ContactType;
import cz.solmetro.sfa.filters.ContactTypeFilter;
import cz.solmetro.sfa.filters.CustomerContactFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits the contact filter: a part of the name, a part of the customer's name, the type and the
 * state. Apply hands a new filter to the section.
 */
public class ContactFilterFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Key of the starting filter in the arguments. newInstance writes it, and onConfigureView
     * reads it.
     */
    private static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.contacts.ContactFilterFragment.Filter";

    @IView
    private EditText txtName;

    @IView
    private EditText txtCustomerName;

    @IView
    private Spinner cbxType;

    @IView
    private Spinner cmbState;

    @IView
    private Button btnApply;

    /**
     * Adapters are kept so changeFilter can look up the position of a value.
     */
    private SimpleObjectAdapter<ContactType> typeAdapter;
    private SimpleObjectAdapter<EntityState> stateAdapter;

    /**
     * The filter travels serialized in the arguments, so it survives the fragment being recreated.
     */
    public static ContactFilterFragment newInstance(CustomerContactFilter filter) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_FILTER, filter);
        ContactFilterFragment fragment = new ContactFilterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_filter_fragment;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);

        // Only active types are offered, behind a leading null that the formatter shows as all.
        ContactTypeFilter typeFilter = new ContactTypeFilter();
        typeFilter.state = EntityState.Active;
        List<ContactType> types = new ArrayList<>();
        types.add(null);
        types.addAll(getDao(ContactType.class).getByFilter(typeFilter));
        typeAdapter = Utils.createSimpleObjectAdapter(getContext(), types, new DefaultNameFormatter<>(R.string.contacts_filter_all));
        cbxType.setAdapter(typeAdapter);

        // Example: null shows all, Active shows the active label, and any other state shows the
        // inactive label.
        IFormatter<EntityState> stateFormatter = (context, state) -> context.getString(state == null ? R.string.contacts_filter_all
                : state == EntityState.Active ? R.string.contacts_state_active : R.string.contacts_state_inactive);
        stateAdapter = Utils.createSimpleObjectAdapter(getContext(), Arrays.asList(null, EntityState.Active, EntityState.Inactive), stateFormatter);
        cmbState.setAdapter(stateAdapter);

        btnApply.setOnClickListener(this);

        // On a recreation the arguments are not applied again, so they do not overwrite the view
        // values being restored.
        if (savedInstanceState == null) {
            changeFilter((CustomerContactFilter) getArguments().getSerializable(EXTRA_FILTER));
        }
    }

    /**
     * Shows the filter's values.
     */
    public void changeFilter(CustomerContactFilter filter) {
        txtName.setText(filter.Name);
        txtCustomerName.setText(filter.CustomerName);
        // The type id is loaded into a ContactType so the adapter can find it. A null id selects
        // the leading all entry.
        cbxType.setSelection(typeAdapter.getPosition(filter.TypeId == null ? null : getDao(ContactType.class).load(filter.TypeId), true));
        cmbState.setSelection(stateAdapter.getPosition(filter.State));
    }

    @Override
    public void onClick(View v) {
        // Only btnApply has this listener, so every click applies. A new filter object is built
        // each time rather than changing the one passed in.
        CustomerContactFilter filter = new CustomerContactFilter();
        filter.Name = txtName.getText().toString();
        filter.CustomerName = txtCustomerName.getText().toString();
        ContactType type = (ContactType) cbxType.getSelectedItem();
        // The all entry is null, so choosing it leaves TypeId null.
        filter.TypeId = type == null ? null : type.getId();
        filter.State = (EntityState) cmbState.getSelectedItem();
        // The listener is looked up among the fragment's parents at click time.
        getParent(IContactFilterListener.class, true).onCustomerContactFilterChanged(filter, false);
    }
}

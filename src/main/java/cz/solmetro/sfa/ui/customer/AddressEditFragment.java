/*
 * Edits a customer's postal address in a dialog: the customer is loaded by the id held in the
 * fragment arguments, and its street, city, zip, land registry number, house number, district and
 * country are shown in text fields and two spinners. Pressing apply loads the customer again,
 * copies the fields back and saves it, while cancel closes the dialog and writes nothing.
 * onCreateDialog fixes the order: views are found first, then both spinner adapters are built, and
 * only then does updateData run, because it asks those adapters which positions to select.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.CountryFilter;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.District;
import cz.solmetro.sfa.filters.DistrictFilter;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class AddressEditFragment extends DialogFragmentBase {
    /**
     * Bundle key under which newInstance stores the customer id; updateData and the apply handler
     * both read it back, so without arguments the requireNonNull on getArguments throws.
     */
    private final static String EXTRAS_CUSTOMER_ID = "cz.solmetro.sfa.ui.customer.AddressEditFragment.CustomerId";

    private TextView title;
    private EditText street;
    private EditText city;
    private EditText zip;
    private EditText landRegister;
    private EditText houseNo;
    
    private Spinner district;
    private Spinner country;

    private SimpleEntityAdapter<District> districtAdapter;
    private SimpleEntityAdapter<Country> countryAdapter;

    /**
     * Puts the customer UUID into the arguments bundle, because arguments are kept when the
     * framework re-creates the fragment and constructor parameters are not.
     */
    public static AddressEditFragment newInstance(UUID customerId) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRAS_CUSTOMER_ID, customerId);

        AddressEditFragment fragment = new AddressEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and without parameters because the fragment framework re-creates fragments
     * through this constructor; all input goes through newInstance's arguments.
     */
    public AddressEditFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.address_edit_fragment, null);
        findViews(view);
        loadDistricts();
        loadCountries();
        updateData();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // The apply handler loads the customer from the DAO again rather than keeping the instance
        // from updateData. It then overwrites every address field with the current text, so a
        // cleared field is stored as an empty string.
        builder.setPositiveButton(getString(R.string.apply), (dialog, which) -> {
            ISfaDao<Customer> dao = SfaApp.getInstance().getDao(Customer.class);
            Customer customer = dao.load((UUID) Objects.requireNonNull(getArguments()).getSerializable(EXTRAS_CUSTOMER_ID));
            customer.setAddressStreet(street.getText().toString());
            customer.setAddressCity(city.getText().toString());
            customer.setAddressZip(zip.getText().toString());
            customer.setAddressLandRegistryNumber(landRegister.getText().toString());
            customer.setAddressHouseNumber(houseNo.getText().toString());

            // Row 0 of the district spinner is the null placeholder added in loadDistricts, and
            // the null check keeps getId from being called on it, so choosing that row clears the
            // district id.
            customer.setDistrictId(district.getSelectedItem() == null ? null : ((District)district.getSelectedItem()).getId() );
            // The country is stored as the entity itself, so choosing the leading placeholder row
            // passes null.
            customer.setAddressCountry(((Country)country.getSelectedItem()));

            customer.save();
        });
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    private void findViews(View view) {
        title = view.findViewById(R.id.title);
        street = view.findViewById(R.id.street);
        city = view.findViewById(R.id.city);
        zip = view.findViewById(R.id.zip);
        landRegister = view.findViewById(R.id.landRegister);
        houseNo = view.findViewById(R.id.houseNo);
        district = view.findViewById(R.id.district);
        country = view.findViewById(R.id.spCountry);
    }

    /**
     * Fills the form from the stored customer. It must run after loadDistricts and loadCountries,
     * because it passes the stored district id and country to those adapters' getPosition to
     * choose the spinner rows.
     */
    private void updateData() {
        ISfaDao<Customer> dao = SfaApp.getInstance().getDao(Customer.class);
        Customer customer = dao.load((UUID) Objects.requireNonNull(getArguments()).getSerializable(EXTRAS_CUSTOMER_ID));
        title.setText(customer.getName());
        street.setText(customer.getAddressStreet());
        city.setText(customer.getAddressCity());
        zip.setText(customer.getAddressZip());
        landRegister.setText(customer.getAddressLandRegistryNumber());
        houseNo.setText(customer.getAddressHouseNumber());
        district.setSelection(districtAdapter.getPosition(customer.getDistrictId()));
        country.setSelection(countryAdapter.getPosition(customer.getAddressCountry()));
    }

    /**
     * Loads only active districts, then inserts null at index 0 so the first spinner row is a
     * placeholder that DefaultNameFormatter shows with the not_assigned string. Every real
     * district is therefore one position further down, for example the first district is at row 1.
     */
    private void loadDistricts() {
        DistrictFilter filter = new DistrictFilter();
        filter.state = EntityState.Active;
        List<District> items = SfaApp.getInstance()
                .getDao(District.class)
                .getByFilter(filter);
        items.add(0, null);
        districtAdapter = Utils.createSimpleEntityAdapter(getActivity(), items, new DefaultNameFormatter(R.string.not_assigned));
        district.setAdapter(districtAdapter);
    }

    /**
     * Same layout as the district list: only active countries, sorted by position and then by
     * name, with a null placeholder at index 0.
     */
    private void loadCountries() {
        CountryFilter filter = new CountryFilter();
        filter.state = EntityState.Active;
        filter.sorting = CountryFilter.getSortByPositionAndName();
        List<Country> items = SfaApp.getInstance()
                .getDao(Country.class)
                .getByFilter(filter);
        items.add(0, null);
        countryAdapter = Utils.createSimpleEntityAdapter(getContext(), items, new DefaultNameFormatter(R.string.not_assigned));
        country.setAdapter(countryAdapter);
    }
}

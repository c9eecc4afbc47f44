/*
 * Shows the fields of an AresSubject passed in as a fragment argument and, on save, copies them
 * onto the customer supplied by an ICustomerProvider parent. newInstance puts the subject into the
 * arguments bundle, and onActivityCreated reads it back and fills the labels through
 * updateControls. Two check boxes, both checked when the view is configured, decide whether onSave
 * also overwrites the customer's address and billing address. Custom data is copied whenever a
 * customer is found.
 */
package cz.solmetro.sfa.ares;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

public class AresSubjectFragment extends FragmentBase {
	/**
	 * Bundle key under which newInstance stores the subject and onActivityCreated reads it back,
	 * so both must use this same constant.
	 */
	public static final String EXTRA_ARES_SUBJECT = "cz.solmetro.sfa.ares.AresSubjectFragment.AresSubject";

	/**
	 * None of these view fields is assigned in this class, yet onConfigureView and updateControls
	 * use them, so they must already be bound before either of those runs.
	 */
	@IView
	private TextView lblNameLabel, lblName, lblStreetLabel, lblStreet, lblHouseNumberLabel, lblHouseNumber,
					lblCityLabel, lblCity, lblZipLabel, lblZip, lblCountryLabel, lblCountry, lblEmployeesCountLabel, 
					lblEmployeesCount, lblDicLabel, lblDic, lblLandRegistryNumberLabel, lblLandRegistryNumber;
	
	@IView
	private TextView lblInfo;
	
	@IView
	private CheckBox chbUseForAddress, chbUseForBillingAddress;
	
	private AresSubject _aresSubject;
	
	/**
	 * The subject travels in the arguments bundle rather than in a field, so it comes back with
	 * the fragment's arguments. Using putSerializable means AresSubject must be Serializable.
	 */
	public static AresSubjectFragment newInstance(AresSubject aresSubject) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(EXTRA_ARES_SUBJECT, aresSubject);
		AresSubjectFragment fragment = new AresSubjectFragment();
		fragment.setArguments(arguments);

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onConfigureView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onConfigureView(rootView, inflater, container, savedInstanceState);
		// Both boxes start checked, so by default a save overwrites both the address and the
		// billing address.
		chbUseForAddress.setChecked(true);
		chbUseForBillingAddress.setChecked(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// _aresSubject is set only here, so updateControls and onSave depend on this having run
		// first.
		_aresSubject = (AresSubject) getArguments().getSerializable(EXTRA_ARES_SUBJECT);
		updateControls();
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.ares_subject_fragment;
	}
	
	public ResultCollection onSave() {
		ResultCollection result = new ResultCollection();
		
		// When the parent supplies no customer, nothing is changed and the result carries a single
		// error message.
		Customer customer = getCustomerFromParent();
		if(customer == null)
			result.addError(getString(R.string.ares_save_error));
		else {
			if(chbUseForAddress.isChecked())
				_aresSubject.updateCustomerAddress(customer);
			if(chbUseForBillingAddress.isChecked())
				_aresSubject.updateCustomerBillingAddress(customer);
			// Custom data is copied no matter how the two check boxes are set.
			_aresSubject.updateCustomData(customer);
		}
		
		return result;
	}
	
	private Customer getCustomerFromParent() {
		return getParent(ICustomerProvider.class, false).getCustomer();
	}
	
	public void onCancel() {
	}
	
 	private void updateControls() {
		// Name, address and number fields go through Customer.Properties, while the employee count
		// and DIC labels are built directly from the label format string.
		Customer.Properties.INVOICE_NAME.updateControlText(lblNameLabel, lblName, _aresSubject.getName());
		Customer.Properties.INVOICE_CITY.updateControlText(lblCityLabel, lblCity, _aresSubject.getCity());
		Customer.Properties.INVOICE_STREET.updateControlText(lblStreetLabel, lblStreet, _aresSubject.getStreet());
		Customer.Properties.INVOICE_HOUSE_NUMBER.updateControlText(lblHouseNumberLabel, lblHouseNumber, _aresSubject.getHouseNumber());
		Customer.Properties.INVOICE_LAND_REGISTRY_NUMBER.updateControlText(lblLandRegistryNumberLabel, lblLandRegistryNumber, _aresSubject.getLandRegistryNumber());
		Customer.Properties.INVOICE_ZIP.updateControlText(lblZipLabel, lblZip, _aresSubject.getZip());
		Customer.Properties.INVOICE_COUNTRY.updateControlText(lblCountryLabel, lblCountry, _aresSubject.getCountry());
		lblEmployeesCountLabel.setText(getString(R.string.label, getString(R.string.employees_count)));
		lblEmployeesCount.setText(_aresSubject.getNumberOfEmployeesCategory());
		
		lblDicLabel.setText(getString(R.string.label, getString(R.string.dic)));
		lblDic.setText(_aresSubject.getDic());
	}
}

/*
 * Binds each editable customer value to its property, getter and setter, so that one generic
 * routine can show the value in an edit form and write it back. The only instances are the public
 * constants, because the constructor is private. updateControl reads the value through the getter
 * and shows it according to the kind of control; updateValue writes it through the setter and
 * saves the customer at once.
 */
package cz.solmetro.sfa.filters;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.properties.IEntityProperty;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DuePeriod;
import cz.solmetro.sfa.entities.PaymentMode;

/**
 * An editable value of a customer: it shows the value in an edit form and writes it back.
 */
public final class CustomerAttribute<V>
{
	/**
	 * Functional interfaces, so that method references such as Customer::getICO can be passed to
	 * the constructor.
	 */
	interface Getter<V>
	{
		V get(Customer customer);
	}

	interface Setter<V>
	{
		void set(Customer customer, V value);
	}

	/**
	 * Each constant pairs a Customer property with the matching getter and setter; the type
	 * parameter makes the getter, the setter and the property agree on the value type.
	 */
	public static final CustomerAttribute<String> IC = new CustomerAttribute<String>(Customer.Properties.ICO, Customer::getICO, Customer::setICO);
	public static final CustomerAttribute<String> DIC = new CustomerAttribute<String>(Customer.Properties.DIC, Customer::getDIC, Customer::setDIC);
	public static final CustomerAttribute<PaymentMode> PAYMENT_MODE = new CustomerAttribute<PaymentMode>(Customer.Properties.PAYMENT_MODE, Customer::getPaymentMode, Customer::setPaymentMode);
	public static final CustomerAttribute<DuePeriod> DUE_PERIOD = new CustomerAttribute<DuePeriod>(Customer.Properties.DUE_PERIOD, Customer::getDuePeriod, Customer::setDuePeriod);
	public static final CustomerAttribute<String> INVOICE_NAME = new CustomerAttribute<String>(Customer.Properties.INVOICE_NAME, Customer::getInvoiceName, Customer::setInvoiceName);
	public static final CustomerAttribute<String> INVOICE_CITY = new CustomerAttribute<String>(Customer.Properties.INVOICE_CITY, Customer::getInvoiceCity, Customer::setInvoiceCity);
	public static final CustomerAttribute<String> INVOICE_STREET = new CustomerAttribute<String>(Customer.Properties.INVOICE_STREET, Customer::getInvoiceStreet, Customer::setInvoiceStreet);
	public static final CustomerAttribute<String> INVOICE_HOUSE_NUMBER = new CustomerAttribute<String>(Customer.Properties.INVOICE_HOUSE_NUMBER, Customer::getInvoiceHouseNumber, Customer::setInvoiceHouseNumber);
	public static final CustomerAttribute<String> INVOICE_LAND_REGISTRY_NUMBER = new CustomerAttribute<String>(Customer.Properties.INVOICE_LAND_REGISTRY_NUMBER, Customer::getInvoiceLandRegistryNumber, Customer::setInvoiceLandRegistryNumber);
	public static final CustomerAttribute<String> INVOICE_ZIP = new CustomerAttribute<String>(Customer.Properties.INVOICE_ZIP, Customer::getInvoiceZip, Customer::setInvoiceZip);
	public static final CustomerAttribute<Country> INVOICE_COUNTRY = new CustomerAttribute<Country>(Customer.Properties.INVOICE_COUNTRY, Customer::getInvoiceCountry, Customer::setInvoiceCountry);
	public static final CustomerAttribute<SfaDecimal> CREDIT_LIMIT = new CustomerAttribute<SfaDecimal>(Customer.Properties.CREDIT_LIMIT, Customer::getCreditLimit, Customer::setCreditLimit);

	/**
	 * Supplies the label caption and the text formatting that updateControl uses.
	 */
	private final IEntityProperty<?, V> property;
	private final Getter<V> getter;
	private final Setter<V> setter;

	private CustomerAttribute(IEntityProperty<?, V> property, Getter<V> getter, Setter<V> setter)
	{
		this.property = property;
		this.getter = getter;
		this.setter = setter;
	}

	/**
	 * Returns the value straight from the getter, without formatting.
	 */
	public V getValue(Customer customer)
	{
		return getter.get(customer);
	}

	/**
	 * Shows the panel, writes the caption into the label and the customer's value into the
	 * control: a spinner selects the item equal to the value (null selects the null item), a text
	 * view shows the formatted value.
	 */
	public void updateControl(View panel, TextView label, View control, Customer customer)
	{
		// The panel is made visible and the label is filled even when the control is neither an
		// AdapterView nor a TextView; in that case the value is not shown anywhere.
		panel.setVisibility(View.VISIBLE);
		label.setText(property.getCaptionResId());
		V value = getter.get(customer);
		// AdapterView is tested first; this branch selects the matching item instead of showing
		// text.
		if (control instanceof AdapterView)
		{
			Adapter adapter = ((AdapterView<?>) control).getAdapter();
			// A null adapter skips the search. If no item matches, the current selection is left
			// as it was.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			{
				Object item = adapter.getItem(i);
				// Null matches only a null item; otherwise the value's equals decides. For
				// example, with items [null, A, B] and value B, indexes 0 and 1 fail, so
				// setSelection(2) is called.
				if (value == null ? item == null : value.equals(item))
				{
					((AdapterView<?>) control).setSelection(i);
					// Stops at the first match, so of two equal items the earlier one is selected.
					break;
				}
			}
		}
		else if (control instanceof TextView)
		{
			((TextView) control).setText(property.format(control.getContext(), value));
		}
	}

	/**
	 * Writes the value into the customer and saves it.
	 */
	public void updateValue(Customer customer, V value)
	{
		// Each call saves the customer right after setting one value; several edits mean several
		// saves.
		setter.set(customer, value);
		customer.save();
	}
}

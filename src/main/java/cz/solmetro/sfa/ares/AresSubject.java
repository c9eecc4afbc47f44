/*
 * Holds the company data taken from one ARES record and copies it onto a Customer. The constructor
 * reads the name, registered address and employee-count category from the record's optional
 * sections, while the DIC arrives later through setDic. The update methods write the name and
 * address to either the invoice fields or the main address fields, and the employee category and
 * DIC to their own fields; callers choose which to apply.
 */
package cz.solmetro.sfa.ares;

import cz.solmetro.amber.entities.Country;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.ares.entities.BasicInfo;
import cz.solmetro.sfa.ares.entities.Record;
import cz.solmetro.sfa.ares.entities.Residence;
import cz.solmetro.sfa.ares.entities.StatisticalInfo;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;

import java.io.Serializable;
import java.util.UUID;

public class AresSubject implements Serializable {

	/**
	 * Instances travel in Intent extras and Bundle arguments; the fixed serialVersionUID keeps
	 * deserialization working across compatible class changes.
	 */
	private static final long serialVersionUID = -8192865727739886761L;
	private String _city;
	private UUID _countryId;
	private String _houseNumber;
	private String _landRegistryNumber;
	private String _name;
	/**
	 * Not set by the constructor; stays null unless setDic is called.
	 */
	private String _dic;
	private String _street;
	private String _numberOfEmployeesCategory;
	private String _zip;
	
	public AresSubject(Record record) {
		
		BasicInfo basicInfo = record.getBasicInfo();
		
		// Each section may be missing, and the fields of a missing section stay null.
		if (basicInfo != null) {
			_name = basicInfo.getBusinessCompany();
		}

		Residence residence = record.getResidence();
		
		if (residence != null) {
			
			_city = residence.getCityName();
			_street = residence.getStreetName();
			_landRegistryNumber = residence.getLandRegistryNumber();
			_houseNumber = residence.getHouseNumber();
			_zip = residence.getZip();
			// The country is set only when a residence exists; otherwise _countryId stays null.
			_countryId = CatalogContainer.Countries.CZECH_REP;
			
		}

		StatisticalInfo statisticalInfo = record.getStatisticalInfo();
		
		if (statisticalInfo != null) {
			_numberOfEmployeesCategory = statisticalInfo.getNumberOfEmployeesCategory();
		}
		
	}
	
	public String getName() {
		return _name;
	}
	
	public String getCity() {
		return _city;
	}
	
	public String getStreet() {
		return _street;
	}
	
	public String getLandRegistryNumber() {
		return _landRegistryNumber;
	}
	
	public String getHouseNumber() {
		return _houseNumber;
	}
	
	public String getZip() {
		return _zip;
	}
	
	public Country getCountry() {
		// Only the id is stored; the Country entity is loaded through the app's DAO on every call,
		// so each address update performs one load.
		return (Country) SfaApp.getInstance().getDao(Country.class).load(_countryId);
	}
	
	public void updateCustomerBillingAddress(Customer customer) {
		customer.setInvoiceName(getName());
		customer.setInvoiceCity(getCity());
		customer.setInvoiceStreet(getStreet());
		customer.setInvoiceLandRegistryNumber(getLandRegistryNumber());
		customer.setInvoiceHouseNumber(getHouseNumber());
		customer.setInvoiceZip(getZip());
		customer.setInvoiceCountry(getCountry());
	}
	
	public void updateCustomerAddress(Customer customer) {
		// Unlike the billing variant, this sets the customer's own name rather than the invoice
		// name.
		customer.setName(getName());
		customer.setAddressCity(getCity());
		customer.setAddressStreet(getStreet());
		customer.setAddressLandRegistryNumber(getLandRegistryNumber());
		customer.setAddressHouseNumber(getHouseNumber());
		customer.setAddressZip(getZip());
		customer.setAddressCountry(getCountry());
	}
	
	public String getNumberOfEmployeesCategory() {
		return _numberOfEmployeesCategory;
	}
	
	public String getDic() {
		return _dic;
	}
	
	public void setDic(String dic) {
		_dic = dic;
	}
	
	public void updateCustomData(Customer customer) {
		customer.setEmployeesCount(getNumberOfEmployeesCategory());
		// When setDic was never called, this writes null over the customer's DIC.
		customer.setDIC(getDic());
	}
	
}

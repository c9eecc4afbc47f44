/*
 * Maps the Sidlo address section: city, city part, street, two building numbers and ZIP, each an
 * optional element. Every getter puts an empty string in place of a missing element, so a partial
 * address reads as blanks rather than nulls. Cislo_domovni fills the land registry number, and
 * Cislo_orientacni fills the house number.
 */
package cz.solmetro.sfa.ares.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Sidlo", strict = false)
public class Residence {
	@Element(name = "Nazev_obce", required = false)
	private String _cityName;
	
	@Element(name = "Nazev_casti_obce", required = false)
	private String _cityPartName;
	
	@Element(name = "Nazev_ulice", required = false)
	private String _streetName;
	
	@Element(name = "Cislo_domovni", required = false)
	private String _landRegistryNumber;
	
	@Element(name = "Cislo_orientacni", required = false)
	private String _houseNumber;
	
	@Element(name = "PSC", required = false)
	private String _zip;

	public String getCityName() {
		return _cityName == null ? "" : _cityName;
	}

	public String getCityPartName() {
		return _cityPartName == null ? "" : _cityPartName;
	}

	public String getStreetName() {
		return _streetName == null ? "" : _streetName;
	}

	public String getLandRegistryNumber() {
		return _landRegistryNumber == null ? "" : _landRegistryNumber;
	}

	public String getHouseNumber() {
		return _houseNumber == null ? "" : _houseNumber;
	}

	public String getZip() {
		return _zip == null ? "" : _zip;
	}
}

/*
 * Maps the Zakladni_udaje section, keeping only Obchodni_firma. Its getter turns a missing element
 * into an empty string.
 */
package cz.solmetro.sfa.ares.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Zakladni_udaje", strict = false)
public class BasicInfo {
	@Element(name = "Obchodni_firma", required = false)
	private String _businessCompany;

	public String getBusinessCompany() {
		return _businessCompany == null ? "" : _businessCompany;
	}
}

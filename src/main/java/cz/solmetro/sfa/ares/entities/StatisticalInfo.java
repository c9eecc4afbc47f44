/*
 * Maps the Statisticke_udaje section, keeping only the employee-count category. The getter returns
 * an empty string when that element is absent.
 */
package cz.solmetro.sfa.ares.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Statisticke_udaje", strict = false)
public class StatisticalInfo {
	@Element(name = "Kategorie_poctu_pracovniku", required = false)
	private String _numberOfEmployeesCategory;

	public String getNumberOfEmployeesCategory() {
		return _numberOfEmployeesCategory == null ? "" : _numberOfEmployeesCategory;
	}
}

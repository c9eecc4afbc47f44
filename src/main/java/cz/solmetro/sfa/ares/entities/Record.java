/*
 * Maps one Vypis_RES entry to three optional sections: basic, residence and statistical data.
 * Unlike the string getters of those section classes, these getters return null when a section is
 * missing, so callers must check.
 */
package cz.solmetro.sfa.ares.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Vypis_RES", strict = false)
public class Record {
	@Element(name = "Zakladni_udaje", required = false)
	private BasicInfo _basicInfo;
	
	@Element(name = "Sidlo", required = false)
	private Residence _residence;
	
	@Element(name = "Statisticke_udaje", required = false)
	private StatisticalInfo _statisticalInfo;

	public BasicInfo getBasicInfo() {
		return _basicInfo;
	}

	public Residence getResidence() {
		return _residence;
	}

	public StatisticalInfo getStatisticalInfo() {
		return _statisticalInfo;
	}
}

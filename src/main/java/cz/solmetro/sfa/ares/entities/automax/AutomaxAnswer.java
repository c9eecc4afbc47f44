/*
 * A second mapping of an Odpoved element that reads the record count, 0 if absent, and the V
 * entries listed directly inside it. The list is null when no entries appear.
 */
package cz.solmetro.sfa.ares.entities.automax;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Odpoved", strict = false)
public class AutomaxAnswer {

	@Element(name = "Pocet_zaznamu", required = false)
	private int _recordCount; 		// pocet_zaznamu [Pocet zaznamu]
	
	@ElementList(required = false, inline = true)
	private List<V> _vs;	// v [V]

	public int getRecordCount() {
		return _recordCount;
	}

	public List<V> getVs() {
		return _vs;
	}
}

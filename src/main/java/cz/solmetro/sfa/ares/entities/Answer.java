/*
 * Maps one Odpoved element: a record count that stays 0 when its element is missing, plus Record
 * and Error entries listed directly inside it. Either list is left null when no entries appear.
 */
package cz.solmetro.sfa.ares.entities;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Odpoved", strict = false)
public class Answer {

	@Element(name = "Pocet_zaznamu", required = false)
	private int _recordCount; 		// pocet_zaznamu [Pocet zaznamu]
	
	@ElementList(required = false, inline = true)
	private List<Record> _records;	// vypis_res [Vypis_RES]
	
	@ElementList(required = false, inline = true)
	private List<Error> _errors;	// Error [Error]

	public int getRecordCount() {
		return _recordCount;
	}

	public List<Record> getRecords() {
		return _records;
	}

	public List<Error> getErrors() {
		return _errors;
	}	
}

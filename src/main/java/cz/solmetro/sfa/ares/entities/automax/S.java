package cz.solmetro.sfa.ares.entities.automax;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Zakladni_udaje", strict = false)
public class S {
	@Element(name = "p_dph", required = false)
	private String _dic;

	/**
	 * Example: "x=12345678" gives "CZ12345678". Without '=', indexOf returns -1, so the whole
	 * string gets the prefix.
	 */
	public String getDic() {
		if(_dic == null)
			return "";
		
		// keeps the part after '=' and prefixes it with CZ
		return "CZ" + _dic.substring(_dic.indexOf('=') + 1);
	}
}

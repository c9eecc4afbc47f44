/*
 * Maps one Error element with an optional code and text. Both getters return an empty string
 * instead of null when the child element was absent.
 */
package cz.solmetro.sfa.ares.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Error", strict = false)
public class Error {
	@Element(name="Error_kod", required = false)
	private String _errorCode;
	
	@Element(name="Error_text", required = false)
	private String _errorText;

	public String getErrorCode() {
		return _errorCode == null ? "" : _errorCode;
	}

	public String getErrorText() {
		return _errorText == null ? "" : _errorText;
	}
}

/*
 * Maps a V element that wraps an optional S child. getS returns null when that child is missing.
 */
package cz.solmetro.sfa.ares.entities.automax;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "V", strict = false)
public class V {
	@Element(name = "S", required = false)
	private S _s;

	public S getS() {
		return _s;
	}
}

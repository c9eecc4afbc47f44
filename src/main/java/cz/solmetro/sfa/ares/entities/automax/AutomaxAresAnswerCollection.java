/*
 * Root Ares_odpovedi mapping that collects the Odpoved children as AutomaxAnswer objects and
 * ignores any other elements.
 */
package cz.solmetro.sfa.ares.entities.automax;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Ares_odpovedi", strict = false)
public class AutomaxAresAnswerCollection {
	@ElementList(inline = true)
	private List<AutomaxAnswer> _answers;				// odpoved [Odpoved]

	public List<AutomaxAnswer> getAnswers() {
		return _answers;
	}
}

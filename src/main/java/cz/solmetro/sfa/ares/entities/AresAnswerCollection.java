/*
 * Root of the parsed response: the Odpoved elements sit directly under Ares_odpovedi, and any
 * unknown elements are ignored.
 */
package cz.solmetro.sfa.ares.entities;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Ares_odpovedi", strict = false)
public class AresAnswerCollection {
	@ElementList(inline = true)
	private List<Answer> _answers;				// odpoved [Odpoved]

	public List<Answer> getAnswers() {
		return _answers;
	}
}

package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

/**
 * A person's first and last name, e.g. "Jan Novak"; a missing part is left out.
 */
public final class PersonText implements Text {
    private final Value<String> firstName;
    private final Value<String> lastName;

    public PersonText(Value<String> firstName, Value<String> lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public String asString() throws Exception {
        String first = firstName.value() == null ? "" : firstName.value().trim();
        String last = lastName.value() == null ? "" : lastName.value().trim();
        return (first + " " + last).trim();
    }
}

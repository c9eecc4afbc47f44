/*
 * Compares a fixed org unit id with the user's division from DivisionId; a null division yields
 * false, since equals(null) is false.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.Value;

import java.util.UUID;

public class IsSpecificDivision implements Value<Boolean> {
    private final UUID divisionId;

    public IsSpecificDivision(UUID divisionId) {
        this.divisionId = divisionId;
    }

    @Override
    public Boolean value() throws Exception {
        return divisionId.equals(new DivisionId().value());
    }
}

/*
 * True when the current user's division, as found by DivisionId, is the YELLOW org unit.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.value.ValueWrap;
import cz.solmetro.sfa.entities.CatalogContainer;

public class IsYellowDivision extends ValueWrap<Boolean> {

    public IsYellowDivision() {
        super(new IsSpecificDivision(CatalogContainer.AutomaxOrgUnit.YELLOW));
    }
}

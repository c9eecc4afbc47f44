/*
 * True when the current user's division, as found by DivisionId, is the BLUE org unit.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.value.ValueWrap;
import cz.solmetro.sfa.entities.CatalogContainer;

public class IsBlueDivision extends ValueWrap<Boolean> {

    public IsBlueDivision() {
        super(new IsSpecificDivision(CatalogContainer.AutomaxOrgUnit.BLUE));
    }
}

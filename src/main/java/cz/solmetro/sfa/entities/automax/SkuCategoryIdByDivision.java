/*
 * Maps the user's division from DivisionId to a fixed SKU category id for each of BLUE, GREEN and
 * YELLOW.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.Value;
import cz.solmetro.sfa.entities.CatalogContainer;

import java.util.UUID;

public class SkuCategoryIdByDivision  implements Value<UUID> {

    @Override
    public UUID value() throws Exception {
        UUID divisionId = new DivisionId().value();
        // No division, or one outside the three known units, gives null rather than a default
        // category.
        if (divisionId == null) { return null; }
        if (divisionId.equals(CatalogContainer.AutomaxOrgUnit.BLUE)) { return UUID.fromString("3e014a3f-e8d6-4098-9802-870556c7787f"); }
        if (divisionId.equals(CatalogContainer.AutomaxOrgUnit.GREEN)) { return UUID.fromString("952d62f1-c741-43b6-936c-26d40da0a7be"); }
        if (divisionId.equals(CatalogContainer.AutomaxOrgUnit.YELLOW)) { return UUID.fromString("9f878298-be2a-489c-b3ef-75351b43dae1"); }
        return null;
    }
}

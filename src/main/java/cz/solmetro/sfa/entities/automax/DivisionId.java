/*
 * Finds which of the BLUE, GREEN and YELLOW org units the current user's areas lie under,
 * returning its id or null when none matches.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.filters.OrgUnitFilter;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.CatalogContainer;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DivisionId implements Value<UUID> {

    @Override
    public UUID value() throws Exception {
        OrgUnitFilter filter = new OrgUnitFilter();
        filter.ids = Arrays.asList(CatalogContainer.AutomaxOrgUnit.BLUE, CatalogContainer.AutomaxOrgUnit.GREEN, CatalogContainer.AutomaxOrgUnit.YELLOW);
        List<OrgUnit> areas = SfaApp.getInstance().getDao(OrgUnit.class).getByFilter(filter);
        // User areas form the outer loop, so the first area with a matching division decides the
        // result.
        for (OrgUnit area : new AreasForCurrentUser()) {
            for (OrgUnit orgUnit : areas) {
                // Matching a whole "/index/" segment stops index 1 from matching "/17/"; for
                // example, path "/3/17/" matches a division with index 17.
                if (area.getHierarchyPath().contains("/" + orgUnit.getHierarchyIndex() + "/")) {
                    return orgUnit.getId();
                }
            }
        }
        return null;
    }
}

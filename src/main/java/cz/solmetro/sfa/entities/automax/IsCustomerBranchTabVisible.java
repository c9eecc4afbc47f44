/*
 * Decides whether the branch tab shows for a customer: it needs a HEADQUARTERS node in the OWNER
 * hierarchy and a relation of CUSTOMER, or of PROSPECT with state NEW.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.Value;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerState;

import java.util.UUID;

public class IsCustomerBranchTabVisible implements Value<Boolean> {
    private final Value<UUID> customerId;

    public IsCustomerBranchTabVisible(Value<UUID> customerId) {
        this.customerId = customerId;
    }

    @Override
    public Boolean value() throws Exception {
        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerId.value());
        for (CustomerHierarchyNode hnode : customer.getCustomerHierarchyNode(CatalogContainer.CustomerHierarchies.OWNER))
        {
            // The relation checks do not depend on the node, so any one headquarters node
            // suffices; a null relation id or an empty node list yields false.
            if (hnode.getNodeTypeId().equals(CatalogContainer.CustomerHierarchyNodeTypes.HEADQUARTERS) && customer.getRelationId() != null)
                if (customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.CUSTOMER)
                        || (customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.PROSPECT) && customer.getState() == CustomerState.NEW)) {
                    return true;
                }
        }
        return false;
    }
}

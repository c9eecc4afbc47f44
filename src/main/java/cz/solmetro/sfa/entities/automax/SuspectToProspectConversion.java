/*
 * Checks that a suspect has a name and full address, then after confirmation turns it into a
 * prospect and creates its headquarters node in the OWNER hierarchy. Missing fields are listed
 * together in an information dialog titled with the prospect-conversion title, while the
 * confirmation dialog is titled with the customer's name. All changes happen in the yes callback:
 * the customer is saved first, then the new node. The resulting PROSPECT in state UNDECIDED does
 * not yet show the branch tab; that needs state NEW from the customer conversion.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.sql.SingleOutcome;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.dialog.Confirmation;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerHierarchy;
import cz.solmetro.sfa.entities.CustomerHierarchyNode;
import cz.solmetro.sfa.entities.CustomerHierarchyNodeType;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

import java.util.UUID;

public class SuspectToProspectConversion implements Procedure<Void> {
    private final UUID customerId;

    private final FragmentOrActivity parent;

    public SuspectToProspectConversion(FragmentOrActivity parent, UUID customerId) {
        this.customerId = customerId;
        this.parent = parent;
    }

    @Override
    public void execute(Void arg) throws Exception {

        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerId);
        ResultCollection result = new ResultCollection();

        // Only five fields are required here, fewer than the customer conversion asks for; country
        // is checked for null, the rest for empty strings.
        if (customer.getName().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.name)));
        }
        if (customer.getAddressStreet().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.street)));
        }
        if (customer.getAddressCity().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.city)));
        }
        if (customer.getAddressZip().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.zip)));
        }
        if (customer.getAddressCountry() == null) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.country)));
        }

        if (result.isSuccess()) {
            Confirmation.Args args = new Confirmation.Args(customer.getName(), parent.getString(R.string.convert_to_prospect_confirmation), parent.getString(R.string.yes), parent.getString(R.string.no), yes -> {
                customer.setRelationId(CatalogContainer.AutomaxCustomerRelation.PROSPECT);
                customer.setState(CustomerState.UNDECIDED);
                customer.save();
                // COALESCE returns 0 on an empty table, so the first node gets index 1; the
                // maximum is taken over every node in the table, not only this hierarchy.
                int max = new SingleOutcome<>((Text) () -> "SELECT COALESCE(MAX(hierarchy_index), 0) FROM tblCustomerHierarchyNode" , Integer.class).load();
                CustomerHierarchyNode customerHierarchyNode = new CustomerHierarchyNode();
                // Code, name, description and hierarchy name are set to empty strings rather than
                // left unset.
                customerHierarchyNode.setCode("");
                customerHierarchyNode.setName("");
                customerHierarchyNode.setDescription("");
                customerHierarchyNode.setState(EntityState.Active);
                // The node becomes a root: with max 41 it gets index 42 and path "/42/", which a
                // branch node attached under it later extends as "/42/" plus its own index and
                // "/".
                customerHierarchyNode.setHierarchyIndex(max+1);
                customerHierarchyNode.setHierarchyPath("/" + (max+1) + "/");
                customerHierarchyNode.setHierarchyName("");
                customerHierarchyNode.setCustomerHierarchy((CustomerHierarchy)SfaApp.getInstance().getDao(CustomerHierarchy.class).load(CatalogContainer.CustomerHierarchies.OWNER));
                customerHierarchyNode.setNodeType((CustomerHierarchyNodeType)SfaApp.getInstance().getDao(CustomerHierarchyNodeType.class).load(CatalogContainer.CustomerHierarchyNodeTypes.HEADQUARTERS));
                customerHierarchyNode.setCustomer(customer);
                customerHierarchyNode.save();
            }, no -> {
            });
            Confirmation dialog = new Confirmation();
            dialog.setArguments(args.asBundle());
            dialog.show(parent.getFragmentManager(), "ConfirmationDialog");
        } else {
            InformationDialog dialog = InformationDialog.newInstance(parent.getString(R.string.convert_to_prospect_title), result.getDescriptions(), parent.getString(R.string.ok));
            dialog.show(parent.getFragmentManager(), "ConvertErr");
        }
    }
}

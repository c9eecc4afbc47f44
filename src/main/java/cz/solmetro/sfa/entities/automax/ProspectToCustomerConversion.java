/*
 * Runs the shared conversion with the customer-conversion title, question and info texts, so
 * validation and the switch to state NEW match the branch conversion.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.procedure.ProcedureWrap;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.sfa.R;

import java.util.UUID;

public final class ProspectToCustomerConversion extends ProcedureWrap<Void> {

    public ProspectToCustomerConversion(FragmentOrActivity parent, UUID id) {
        super(new ConversionToCustomer(parent, id, R.string.convert_to_customer_title, R.string.convert_to_customer_confirmation, R.string.convert_to_customer_info));
    }
}

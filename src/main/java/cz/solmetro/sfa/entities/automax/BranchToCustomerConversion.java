/*
 * Runs the shared conversion with the branch title, question and info texts, so its validation and
 * switch to state NEW match the prospect conversion.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.procedure.ProcedureWrap;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.sfa.R;

import java.util.UUID;

public final class BranchToCustomerConversion extends ProcedureWrap<Void> {

    public BranchToCustomerConversion(FragmentOrActivity parent, UUID id) {
        super(new ConversionToCustomer(parent, id, R.string.convert_to_branch_title, R.string.convert_to_branch_confirmation, R.string.convert_to_branch_info));
    }
}

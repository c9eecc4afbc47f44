package cz.solmetro.sfa.ui.businesscase;

import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

/**
 * The customer detail's business-cases tab: the customer's cases, open and add. The customer comes
 * from the hosting activity when it is an ICustomerProvider, else from the item id argument.
 */
public class CustomerBusinessCaseListFragment extends FragmentBase {
    private final BagItem<CustomerBusinessCaseListContent> data = new BagItem<>(this::bag, CustomerBusinessCaseListContent.class::getName, CustomerBusinessCaseListContent.class, () -> new CustomerBusinessCaseListContent(getActivity() instanceof ICustomerProvider ? ((ICustomerProvider) getActivity()).getCustomer().getId() : (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")));

    @Override
    protected Control control() throws Exception {
        return new OutfitControl(this::requireContext,
                new ProgressControl(this::requireContext, this::bag, () -> "b83f1d64-2a7e-4c95-9e06-c4d1a5f8e27b", data,
                        BusinessCaseEditFeature.onSave(this::requireContext, BusinessCase.class),
                        new CustomerBusinessCaseListContent.Control(this::requireActivity, data)));
    }
}

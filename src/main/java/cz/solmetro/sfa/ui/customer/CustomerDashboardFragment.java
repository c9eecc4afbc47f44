/*
 * Shows a customer's dashboard inside the default detail frame. The DashboardControl is bound to
 * the location code "A_CustomerDetail", and its query is a one-row SQL select returning the
 * customer id. The id comes from an ICustomerProvider activity, or else from the item_id argument.
 */
package cz.solmetro.sfa.ui.customer;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dashboard.ui.DashboardControl;
import cz.solmetro.amber.dashboard.ui.DashboardLocationIdByCode;
import cz.solmetro.amber.text.TextOf;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.ui.DetailsControl;
import cz.solmetro.sfa.ui.common.DefaultDetailOutfitControl;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class CustomerDashboardFragment extends FragmentBase {

    @Override
    protected Control control() throws Exception {

        // The id is resolved once, while control() builds the tree, and is put into the query text
        // as a quoted literal. For id X the text is SELECT 'X' AS id.
        return new DefaultDetailOutfitControl(this::requireContext, new DetailsControl(this::requireContext, new Control[] {
                new DashboardControl(this::requireContext, this::bag, new DashboardLocationIdByCode(() -> { return "A_CustomerDetail"; }),
                        new TextOf(String.format("SELECT '%s' AS id", ((Value<UUID>)() -> {

                            FragmentActivity activity = getActivity();
                            if(activity instanceof ICustomerProvider)
                            {
                                return ((ICustomerProvider) activity).getCustomer().getId();
                            } else
                            {
                                if(getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"))
                                {
                                    return (UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
                                }
                                else
                                {
                                    // Without any id source, the exception propagates out of
                                    // control(), as its throws clause allows.
                                    throw new Exception("Customer id is not specified");
                                }
                            }
                        }).value()))
                )
        }));
    }
}

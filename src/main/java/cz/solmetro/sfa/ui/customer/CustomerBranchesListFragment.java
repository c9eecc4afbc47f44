/*
 * Shows the branches of one customer as a list and offers an action to add a new branch. The
 * customer id comes from the hosting activity when it implements ICustomerProvider, and from the
 * item_id argument otherwise; the same choice is repeated for the list content, the visibility
 * check of the add action and the add intent. The content sits in a BagItem and is wrapped by a
 * ProgressControl, whose Watchdog listens for customer save broadcasts and announces its target
 * when one arrives. Tapping a row opens that customer's detail, and the add action opens the
 * customer editor with this customer as parent.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerAddressInfo;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.automax.IsCustomerBranchTabVisible;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.businesscase.AddNewEntityControl;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

public class CustomerBranchesListFragment extends FragmentBase {
    /**
     * The BagItem is keyed by the content class name, and its factory lambda builds a
     * CustomerBranchesListContent for the customer id resolved as described above.
     */
    private final BagItem<CustomerBranchesListContent> data = new BagItem<>(this::bag, CustomerBranchesListContent.class::getName, CustomerBranchesListContent.class, () -> new CustomerBranchesListContent(getActivity() instanceof ICustomerProvider ? ((ICustomerProvider) getActivity()).getCustomer().getId() : (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")));

    /**
     * Shared by the Watchdog and onDestroy: it holds the save receiver registered most recently,
     * so that receiver can be unregistered before a new one is registered and again when the
     * fragment is destroyed.
     */
    private BroadcastReceiver customerSaveReceiver;

    @Override
    protected Control control() throws Exception {
        // The control tree is built from the outside in: OutfitControl wraps a ProgressControl
        // that holds the data and the watchdog, which wraps the add-entity control around the
        // cursor-backed list.
        return new OutfitControl(this::requireContext,
                new ProgressControl(this::requireContext,
                        this::bag,
                        () -> "d5197909-80fc-434d-a74d-3d042d3bacca",
                        data,
                        new Watchdog() {
                            private BroadcastReceiver receiver;

                            @Override
                            public void watch(final Target target) throws Exception {
                                // Unregisters any earlier receiver before registering a new one,
                                // so repeated watch calls leave at most one receiver active and a
                                // single save announces only once.
                                if (customerSaveReceiver != null) {
                                    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(customerSaveReceiver);
                                }
                                receiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        try {
                                            // An exception from announce is logged and does not
                                            // propagate out of onReceive.
                                            target.announce();
                                        } catch (Exception ex) {
                                            LogMessage.logException(ex);
                                        }
                                    }
                                };
                                // The intent filter comes from UnitOfWork.createSaveIntentFilter
                                // for Customer, so this receiver reacts to customer save
                                // broadcasts.
                                LocalBroadcastManager
                                        .getInstance(requireContext())
                                        .registerReceiver(receiver, UnitOfWork.createSaveIntentFilter(Customer.class));
                                customerSaveReceiver = receiver;
                            }
                        },
                        new AddNewEntityControl(this::requireActivity,
                                new DataListControl(
                                        this::requireContext,
                                        () -> data.value().data(),
                                        () -> -1,
                                        item -> {
                                            // A row click reads the Id column as text, turns it
                                            // into a UUID and passes it to CustomerDetailActivity
                                            // under the id extra.
                                            Intent intent = new Intent(getContext(), CustomerDetailActivity.class);
                                            intent.putExtra("id", UUID.fromString(item.cursor().getString(item.cursor().getColumnIndex("Id"))));
                                            startActivity(intent);
                                        }, new StandardListItemControl<Cursor>(new EntityStateListItemControl<Cursor>(new DetailsListItemControl<Cursor>(
                                        new MainTextListItemControl<Cursor>((cursor) -> cursor.getString(cursor.getColumnIndex("Name"))),
                                        new InfoTextListItemControl<Cursor>(new CustomerAddressInfo<Cursor>(
                                                cursor -> cursor.getString(cursor.getColumnIndex("AddressStreet")),
                                                cursor -> cursor.getString(cursor.getColumnIndex("AddressLandRegistryNumber")),
                                                cursor -> cursor.getString(cursor.getColumnIndex("AddressHouseNumber")),
                                                cursor -> cursor.getString(cursor.getColumnIndex("AddressCity")))),
                                        new InfoRowListItemControl<Cursor>((cursor) -> cursor.getString(cursor.getColumnIndex("Code")),
                                                cursor -> cursor.getString(cursor.getColumnIndex("Ico"))
                                        )
                                ), this::requireContext, R.drawable.ic_store2, cursor -> {
                                    // Chooses the color of the state indicator from the State
                                    // column: UNDECIDED is gray, INACTIVE red, NEW blue, ACTIVE
                                    // green, and any other value falls through to white.
                                    int colorResId;
                                    switch (EnumUtils.<CustomerState>valueToEnum(CustomerState.class, cursor.getString(cursor.getColumnIndex("State")))) {
                                        case UNDECIDED:
                                            colorResId = R.color.gray01;
                                            break;
                                        case INACTIVE:
                                            colorResId = R.color.red01;
                                            break;
                                        case NEW:
                                            colorResId = R.color.blue01;
                                            break;
                                        case ACTIVE:
                                            colorResId = R.color.green01;
                                            break;
                                        default:
                                            colorResId = R.color.white01;
                                            break;
                                    }

                                    // Turns the chosen color resource id into a color value using
                                    // the fragment's context.
                                    return ContextCompat.getColor(requireContext(), colorResId);
                                }), cursor -> new ColorDrawable(ContextCompat.getColor(requireContext(), R.color.white01))))
                                , () -> new IsCustomerBranchTabVisible(() -> getActivity() instanceof ICustomerProvider ? ((ICustomerProvider) getActivity()).getCustomer().getId() : (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")).value() ? new ControlState.Enabled() : new ControlState.Gone(), ignore -> {
                            // This is the add action. It is Enabled only when
                            // IsCustomerBranchTabVisible returns true for the resolved customer
                            // id, and Gone otherwise. It starts CustomerEditActivity with the
                            // BRANCH relation and this customer's id as the parent id extras.
                            Intent intent = new Intent(getActivity(), CustomerEditActivity.class);
                            intent.putExtra("cz.solmetro.sfa.ui.customer.CustomerEditActivity.RelationId", CatalogContainer.AutomaxCustomerRelation.BRANCH);
                            intent.putExtra("cz.solmetro.sfa.ui.customer.CustomerEditActivity.ParentCustomerId", getActivity() instanceof ICustomerProvider ? ((ICustomerProvider) getActivity()).getCustomer().getId() : (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));
                            startActivity(intent);
                        })
                ));
    }

    @Override
    public void onDestroy() {
        // Unregisters the last receiver the Watchdog registered and clears the field before the
        // base class runs its own cleanup.
        if (customerSaveReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(customerSaveReceiver);
            customerSaveReceiver = null;
        }
        super.onDestroy();
    }
}

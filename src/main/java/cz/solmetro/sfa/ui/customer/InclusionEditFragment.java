/*
 * Shows a dialog for changing a customer's chain and network. newInstance stores the customer name
 * and the current InclusionMessenger in the fragment arguments and records the caller as target
 * fragment. onCreateDialog reads them back, fills two tree spinners with active chains and
 * networks, and preselects the current values. On Apply it builds a new messenger holding only the
 * customer id, chain id and network id, with the remaining fields set to null, and passes it to
 * the Listener. Cancel reports only the customer id.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.IHierarchyEntity;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.treeview.TreeViewSpinner;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerChain;
import cz.solmetro.sfa.entities.CustomerNetwork;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.filters.CustomerChainFilter;
import cz.solmetro.sfa.filters.CustomerNetworkFilter;
import cz.solmetro.sfa.ui.customer.messengers.InclusionMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class InclusionEditFragment extends DialogFragmentBase
        implements AdapterView.OnItemSelectedListener, TreeViewSpinner.TreeViewSpinnerListener {

    /**
     * Argument keys under which newInstance stores the values that onCreateDialog and updadeData
     * read back.
     */
    private static final String EXTRAS_MESSENGER = "cz.solmetro.sfa.ui.customer.InclusionEditFragment.messenger";
    private static final String EXTRAS_CUSTOMER_NAME = "cz.solmetro.sfa.ui.customer.InclusionEditFragment.customerName";

    /**
     * Set from messenger.id in updadeData; both button handlers report it.
     */
    private UUID customerId;

    private TextView title;
    private TreeViewSpinner chain;
    private TreeViewSpinner network;

    /**
     * Rejects a null target with IllegalArgumentException and a target that does not implement
     * Listener with ClassCastException. A wrong caller therefore fails when the dialog is created
     * rather than when a button is clicked. The request code is always 0.
     */
    @NonNull
    public static InclusionEditFragment newInstance(@NonNull Fragment target, String customerName, InclusionMessenger messenger) {
        if (target == null) {
            throw new IllegalArgumentException();
        } else if (target != null && !(target instanceof Listener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
        } else {
            Bundle args = new Bundle();
            args.putString(EXTRAS_CUSTOMER_NAME, customerName);
            args.putSerializable(EXTRAS_MESSENGER, messenger);

            InclusionEditFragment result = new InclusionEditFragment();
            result.setArguments(args);
            result.setTargetFragment(target, 0);
            return result;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The messenger's fields are read straight away, so the arguments must contain a
        // messenger, as newInstance puts them there.
        final InclusionMessenger messenger = (InclusionMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);

        View v = createView();
        findViews(v);
        // findViews must run first because the load methods and updadeData use the view fields.
        // The items are loaded before updadeData sets the selection.
        loadChains();
        // The segment id narrows the network list only when the network-segment relation setting
        // is on; otherwise all active networks are offered.
        loadNetworks(messenger.segmentId);
        updadeData(v, messenger);

        chain.setOnItemSelectedListener(this);
        network.setOnItemSelectedListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For each spinner, the id of the first selected entity is used, or null when
                // nothing is selected.
                InclusionMessenger newMessenger = new InclusionMessenger(customerId,
                        chain.getSelected() != null && chain.getSelected().size() > 0 ? ((IHierarchyEntity) chain.getSelected().get(0)).getId() : null,
                        network.getSelected() != null && network.getSelected().size() > 0 ? ((IHierarchyEntity) network.getSelected().get(0)).getId() : null,
                        null, null, null);
                getTarget().onPositiveClick(InclusionEditFragment.this, newMessenger);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTarget().onNegativeClick(InclusionEditFragment.this, customerId);
            }
        });

        return builder.create();
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog builder hosts it through setView.
        return inflater.inflate(R.layout.inclusion_edit_fragment, null);
    }

    private void findViews(View v) {
        title = v.findViewById(R.id.title);
        chain = v.findViewById(R.id.chain_input);
        network = v.findViewById(R.id.network_input);
    }

    private void updadeData(View v, InclusionMessenger messenger) {
        String customerName = getArguments().getString(EXTRAS_CUSTOMER_NAME);

        List<CustomerChain> selectedChains = new ArrayList<>();
        // An absent chain id leaves the selection list empty. A present one is loaded directly by
        // id, so an inactive chain still shows even though loadChains offers only active ones.
        if(messenger.chainId != null)
            selectedChains.add(SfaApp.getInstance().getDao(CustomerChain.class).load(messenger.chainId));

        List<CustomerNetwork> selectedNetworks = new ArrayList<>();
        if(messenger.networkId != null)
            selectedNetworks.add(SfaApp.getInstance().getDao(CustomerNetwork.class).load(messenger.networkId));

        customerId = messenger.id;

        title.setText(customerName);
        chain.setSelected(selectedChains);
        network.setSelected(selectedNetworks);

        // For customers whose relation is BRANCH, the network spinner is disabled. Apply then
        // sends the network that was preselected here.
        Customer customer = getDao(Customer.class).load(customerId);
        if (customer.getRelationId() !=  null
                && customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.BRANCH)) {
            network.setEnabled(false);
        }
    }

    private void loadChains() {
        CustomerChainFilter filter = new CustomerChainFilter();
        filter.state = EntityState.Active;
        List<CustomerChain> chains = SfaApp.getInstance().getDao(CustomerChain.class).getByFilter(filter);
        chain.setItemsAtOnce(chains);
        chain.setListener(this);
        chain.setDefaultText(getString(R.string.not_assigned));
    }

    private void loadNetworks(UUID segmentId) {
        CustomerNetworkFilter filter = new CustomerNetworkFilter();
        filter.state = EntityState.Active;
        // The segment filter depends on the network-segment relation setting; without it,
        // segmentId is ignored.
        if (Setting.useCustomerNetworkCustomerSegmentRelation())
            filter.segmentId = segmentId;
        List<CustomerNetwork> networks = SfaApp.getInstance().getDao(CustomerNetwork.class).getByFilter(filter);
        network.setItemsAtOnce(networks);
        network.setListener(this);
        network.setDefaultText(getString(R.string.not_assigned));
    }

    /**
     * Uses the target fragment when one is set and falls back to the hosting activity otherwise.
     * Either must implement Listener, or the cast throws ClassCastException.
     */
    private Listener getTarget() {
        return getTargetFragment() == null ? (Listener) getActivity() : (Listener) getTargetFragment();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        InclusionMessenger messenger = (InclusionMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Callback contract for the dialog's two buttons. The positive callback receives the new
     * messenger, and the negative one only the customer id.
     */
    public interface Listener {
        void onPositiveClick(InclusionEditFragment dialog, InclusionMessenger messenger);
        void onNegativeClick(InclusionEditFragment dialog, UUID customerId);
    }

    @Override
    public void onItemsSelectedByTreeView(Set<UUID> selectedIds, int viewId) {
    }
}

/*
 * Builds a scrolling view in code: a column of label and value rows for the customer, followed by
 * five buttons that each open an edit dialog. show() reloads the customer through the DAO and
 * rebuilds the rows. It runs once the view is created and again on every Customer save broadcast,
 * whose receiver is registered in onCreateView and unregistered in onDestroyView. The inclusion
 * and relation dialogs report back through the listener methods, which load the customer by the
 * messenger's id, change it and save it.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.customer.messengers.InclusionMessenger;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

/**
 * The customer's data (the hosting activity's customer, else the detail item) with the actions
 * that edit its address, IC/DIC, invoicing, inclusion and relation. It shows again whenever a
 * customer is saved.
 */
public class CustomerMainDetailFragment extends FragmentBase implements InclusionEditFragment.Listener, RelationEditFragment.Listener {
    /**
     * Container the rows are rebuilt into; it is null until onCreateView, which show() checks for.
     */
    private LinearLayout rows;

    /**
     * Any Customer save, not only this customer's, triggers a reload.
     */
    private final BroadcastReceiver saved = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: at density 2.0 this gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        content.addView(rows);
        // Each source runs on click, so the dialog gets the customer id and data as they are at
        // that moment.
        action(content, R.id.btnEditAddress, R.string.customer_edit_address, () -> AddressEditFragment.newInstance(customerId()));
        action(content, R.id.btnEditIcDic, R.string.customer_edit_ic_dic, () -> dialog(new CustomerIcDicEditFragment.CustomerIcDicEditDialog()));
        action(content, R.id.btnEditInvoice, R.string.customer_edit_invoice, () -> dialog(new CustomerInvoiceAddressEditFragment.CustomerInvoiceAddressEditDialog()));
        // The inclusion and relation dialogs get this fragment as their listener, together with
        // the customer's current ids.
        action(content, R.id.btnEditInclusion, R.string.customer_edit_inclusion, () -> InclusionEditFragment.newInstance(this, customer().getName(), messenger()));
        action(content, R.id.btnEditRelation, R.string.customer_edit_relation, () -> RelationEditFragment.newInstance(this, customer().getName(), messenger()));
        scroll.addView(content);
        // Registered here and unregistered in onDestroyView, so the receiver is active only while
        // the view exists.
        LocalBroadcastManager.getInstance(inflater.getContext()).registerReceiver(saved, UnitOfWork.createSaveIntentFilter(Customer.class));
        return scroll;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the rows once the view exists; later fills come from the save receiver.
        show();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(saved);
        super.onDestroyView();
    }

    private UUID customerId() {
        // A hosting ICustomerProvider wins, and a missing customer then gives null; otherwise the
        // id comes from the detail item argument, and requireArguments throws when the fragment
        // has no arguments.
        if (getActivity() instanceof ICustomerProvider) {
            Customer customer = ((ICustomerProvider) getActivity()).getCustomer();
            return customer == null ? null : customer.getId();
        }
        return (UUID) requireArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
    }

    private Customer customer() {
        return getDao(Customer.class).load(customerId());
    }

    private InclusionMessenger messenger() {
        Customer customer = customer();
        // Snapshot of the customer's ids that the inclusion and relation dialogs start from.
        return new InclusionMessenger(customer.getId(), customer.getChainId(), customer.getNetworkId(), customer.getRelationId(),
                customer.getSegmentId(), customer.getVolumeCategoryId());
    }

    private DialogFragment dialog(DialogFragment dialog) {
        dialog.setArguments(new CustomerArgs(customerId()).asBundle());
        return dialog;
    }

    private interface DialogSource {
        DialogFragment create();
    }

    private void action(LinearLayout content, int id, int text, DialogSource source) {
        Button button = new Button(content.getContext());
        button.setId(id);
        button.setText(text);
        // Every button shows its dialog under the same tag, "edit".
        button.setOnClickListener(v -> source.create().show(getFragmentManager(), "edit"));
        content.addView(button);
    }

    private void show() {
        // Skips when the view was never built or the fragment has no context.
        if (rows == null || getContext() == null) {
            return;
        }
        Customer c = customer();
        if (c == null) {
            return;
        }
        // The rows are removed first, so each redraw replaces the old rows rather than appending
        // to them.
        rows.removeAllViews();
        row(R.string.name, c.getName());
        row(R.string.code, c.getCode());
        row(R.string.relation, name(c.getRelation()));
        row(R.string.state, c.getState() == null ? "" : c.getState().getName(getContext()));
        row(R.string.address, c.getAddress());
        row(R.string.country, c.getAddressCountry() == null ? "" : c.getAddressCountry().getName());
        row(R.string.ic, c.getICO());
        row(R.string.dic, c.getDIC());
        row(R.string.invoice_name, c.getInvoiceName());
        row(R.string.payment_mode, name(c.getPaymentMode()));
        row(R.string.due_period, name(c.getDuePeriod()));
        row(R.string.customer_detail_credit_limit, c.getCreditLimit() == null ? "" : c.getCreditLimit().toString());
        row(R.string.segment, name(c.getSegment()));
        row(R.string.chain, name(c.getChain()));
        row(R.string.network, name(c.getNetwork()));
    }

    private static String name(INameProvider value) {
        return value == null ? "" : value.getName();
    }

    private void row(int label, String value) {
        TextView line = new TextView(getContext());
        // Each row reads "Label: value", and a null value shows as nothing after the colon.
        line.setText(getString(label) + ": " + (value == null ? "" : value));
        rows.addView(line);
    }

    @Override
    public void onPositiveClick(InclusionEditFragment dialog, InclusionMessenger messenger) {
        // Chain and network are loaded by id, or cleared when the id is null, and the customer is
        // then saved.
        Customer customer = getDao(Customer.class).load(messenger.id);
        customer.setChain(messenger.chainId == null ? null : getDao(cz.solmetro.sfa.entities.CustomerChain.class).load(messenger.chainId));
        customer.setNetwork(messenger.networkId == null ? null : getDao(cz.solmetro.sfa.entities.CustomerNetwork.class).load(messenger.networkId));
        customer.save();
    }

    @Override
    public void onNegativeClick(InclusionEditFragment dialog, UUID customerId) {
    }

    @Override
    public void onPositiveClick(RelationEditFragment dialog, InclusionMessenger messenger) {
        Customer customer = getDao(Customer.class).load(messenger.id);
        // Relation and volume category are set by id only, without loading the referenced
        // entities.
        customer.setRelationId(messenger.relationId);
        customer.setVolumeCategoryId(messenger.volumeCategoryId);
        customer.save();
    }

    @Override
    public void onNegativeClick(RelationEditFragment dialog, UUID customerId) {
    }
}

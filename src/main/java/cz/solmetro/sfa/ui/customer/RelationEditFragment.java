/*
 * Shows a dialog for a customer's relation and volume category. The relation spinner is shown but
 * disabled, so only the volume category can be changed. newInstance stores the customer name and
 * the current InclusionMessenger in the arguments. onCreateDialog fills both spinners with active
 * entities plus a leading "not assigned" entry and selects the current values by id. Apply sends a
 * messenger holding only the customer id, relation id and volume category id, with the other
 * fields null; Cancel sends only the customer id.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CustomerRelation;
import cz.solmetro.sfa.entities.CustomerVolumeCategory;
import cz.solmetro.sfa.filters.CustomerRelationFilter;
import cz.solmetro.sfa.filters.CustomerVolumeCategoryFilter;
import cz.solmetro.sfa.ui.customer.messengers.InclusionMessenger;

import java.util.List;
import java.util.UUID;

public class RelationEditFragment extends DialogFragmentBase {

    private static final String EXTRAS_MESSENGER = "cz.solmetro.sfa.ui.customer.InclusionEditFragment.messenger";
    private static final String EXTRAS_CUSTOMER_NAME = "cz.solmetro.sfa.ui.customer.InclusionEditFragment.customerName";

    /**
     * Set from messenger.id in updadeData and reported by both buttons.
     */
    private UUID customerId;

    private TextView title;
    private Spinner relation;
    private Spinner spVolumeCategory;

    /**
     * The adapters are kept so that updadeData can turn the messenger's ids into spinner
     * positions.
     */
    private SimpleEntityAdapter<CustomerRelation> relationAdapter;
    private SimpleEntityAdapter<CustomerVolumeCategory> volumeCategoryAdapter;

    /**
     * Fails when the dialog is created if the target is null (IllegalArgumentException) or does
     * not implement Listener (ClassCastException). The request code is 0.
     */
    @NonNull
    public static RelationEditFragment newInstance(@NonNull Fragment target, String customerName, InclusionMessenger messenger) {
        if (target == null) {
            throw new IllegalArgumentException();
        } else if (target != null && !(target instanceof Listener)) {
            throw new ClassCastException(Utils.getMustImplementMessage(target, Listener.class));
        } else {
            Bundle args = new Bundle();
            args.putString(EXTRAS_CUSTOMER_NAME, customerName);
            args.putSerializable(EXTRAS_MESSENGER, messenger);

            RelationEditFragment result = new RelationEditFragment();
            result.setArguments(args);
            result.setTargetFragment(target, 0);
            return result;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final InclusionMessenger messenger = (InclusionMessenger) getArguments().getSerializable(EXTRAS_MESSENGER);

        View v = createView();
        findViews(v);
        // Both adapters must exist before updadeData, which looks up positions in them, and
        // findViews must run before the load methods.
        loadRelations();
        loadVolumeCategories();
        updadeData(v, messenger);

        // Because the relation spinner is disabled, the relation id sent on Apply is always the
        // one preselected from the messenger.
        relation.setEnabled(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the leading null entry is selected, getSelectedItem returns null and the id
                // sent is null, meaning not assigned.
                InclusionMessenger newMessenger = new InclusionMessenger(customerId,
                        null,
                        null,
                        relation.getSelectedItem() == null ? null : ((CustomerRelation)relation.getSelectedItem()).getId(),
                        null,
                        spVolumeCategory.getSelectedItem() == null ? null : ((CustomerVolumeCategory)spVolumeCategory.getSelectedItem()).getId());
                getTarget().onPositiveClick(RelationEditFragment.this, newMessenger);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getTarget().onNegativeClick(RelationEditFragment.this, customerId);
            }
        });

        return builder.create();
    }

    private View createView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.relation_edit_fragment, null);
    }

    private void findViews(View v) {
        title = v.findViewById(R.id.title);
        relation = v.findViewById(R.id.relation);
        spVolumeCategory = v.findViewById(R.id.volume_category);
    }

    private void updadeData(View v, InclusionMessenger messenger) {
        String customerName = getArguments().getString(EXTRAS_CUSTOMER_NAME);

        customerId = messenger.id;

        title.setText(customerName);
        // Positions are looked up by id in the adapters built by loadRelations and
        // loadVolumeCategories.
        relation.setSelection(relationAdapter.getPosition(messenger.relationId));
        spVolumeCategory.setSelection(volumeCategoryAdapter.getPosition(messenger.volumeCategoryId));
    }

    private void loadRelations() {
        CustomerRelationFilter filter = new CustomerRelationFilter();
        filter.state = EntityState.Active;
        List<CustomerRelation> relations = SfaApp.getInstance().getDao(CustomerRelation.class).getByFilter(filter);
        // A null entry is placed at index 0 as the "not assigned" choice, which
        // DefaultNameFormatter displays with R.string.not_assigned. Each real relation therefore
        // sits one position later, for example the first at position 1.
        relations.add(0, null);
        relationAdapter = Utils.createSimpleEntityAdapter(getActivity(), relations, new DefaultNameFormatter(R.string.not_assigned));
        relation.setAdapter(relationAdapter);
    }

    private void loadVolumeCategories() {
        CustomerVolumeCategoryFilter filter = new CustomerVolumeCategoryFilter();
        filter.state = EntityState.Active;
        List<CustomerVolumeCategory> categories = SfaApp.getInstance().getDao(CustomerVolumeCategory.class).getByFilter(filter);
        // The same leading null entry as for relations, so a volume category can be cleared to not
        // assigned.
        categories.add(0, null);
        volumeCategoryAdapter = Utils.createSimpleEntityAdapter(getActivity(), categories, new DefaultNameFormatter(R.string.not_assigned));
        spVolumeCategory.setAdapter(volumeCategoryAdapter);
    }

    /**
     * Uses the target fragment when set and the activity otherwise; the one used must implement
     * Listener.
     */
    private Listener getTarget() {
        return getTargetFragment() == null ? (Listener) getActivity() : (Listener) getTargetFragment();
    }

    /**
     * Callbacks for Apply, which receives the new messenger, and Cancel, which receives only the
     * customer id.
     */
    public interface Listener {
        void onPositiveClick(RelationEditFragment dialog, InclusionMessenger messenger);
        void onNegativeClick(RelationEditFragment dialog, UUID customerId);
    }
}

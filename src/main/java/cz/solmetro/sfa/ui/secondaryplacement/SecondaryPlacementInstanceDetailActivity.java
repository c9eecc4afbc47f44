/*
 * Edits or shows the check of one secondary placement instance within a visit activity.
 * IntentBuilder puts the activity and instance ids under the two extra keys that onCreate reads
 * back. onCreate loads both entities and fills the "is new" checkbox and a multiple-choice list of
 * SKU names, with checked rows mirroring the SKU presence flags. Input is disabled for a read-only
 * realization. The confirm button writes the list state back to the SKU rows by index, saves them,
 * updates the instance and closes the screen.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.Sku;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The check of a secondary placement in a visit: whether the placement is new and which of its SKUs
 * are present, as the placement collects them. Confirming saves them and marks the check done and
 * valid; a read-only realization only shows them.
 */
public class SecondaryPlacementInstanceDetailActivity extends AppCompatActivity
{
    private static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementInstanceDetailActivity.ActivityId";
    private static final String EXTRA_INSTANCE_ID = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementInstanceDetailActivity.InstanceId";

    public static final class IntentBuilder
    {
        private Context context;
        private UUID activityId;
        private UUID instanceId;

        public IntentBuilder setContext(Context context) { this.context = context; return this; }
        /**
         * Only the id is kept; onCreate reloads the activity through the DAO.
         */
        public IntentBuilder setActivitySfa(ActivitySfa activity) { this.activityId = activity.getId(); return this; }
        public IntentBuilder setSecondaryPlacementInstance(SecondaryPlacementInstance instance) { this.instanceId = instance.getId(); return this; }

        public Intent build()
        {
            // An id whose setter was not called is put as null.
            return new Intent(context, SecondaryPlacementInstanceDetailActivity.class).putExtra(EXTRA_ACTIVITY_ID, activityId).putExtra(EXTRA_INSTANCE_ID, instanceId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both entities are used without null checks, so both ids must refer to stored rows.
        ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load((UUID) getIntent().getSerializableExtra(EXTRA_ACTIVITY_ID));
        SecondaryPlacementInstance instance = SfaApp.getInstance().getDao(SecondaryPlacementInstance.class).load((UUID) getIntent().getSerializableExtra(EXTRA_INSTANCE_ID));
        SecondaryPlacement placement = instance.getSecondaryPlacement();
        setTitle(placement.getName());
        setContentView(R.layout.secondary_placement_instance_detail);
        CheckBox isNew = findViewById(R.id.sp_is_new);
        // The checkbox is hidden when the placement does not collect the header flag. Its checked
        // state is still set but is written back only when the flag is collected.
        isNew.setVisibility(placement.getCollectHeaderIsNew() ? View.VISIBLE : View.GONE);
        // A null isNew shows as unchecked.
        isNew.setChecked(Boolean.TRUE.equals(instance.getIsNew()));
        // When SKUs are not collected, the empty list leaves the ListView empty, and confirming
        // saves no SKU rows.
        List<SecondaryPlacementInstanceSku> skus = placement.getCollectSkus() ? instance.getSkus() : new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (SecondaryPlacementInstanceSku sku : skus)
        {
            Sku s = sku.getSku();
            // An SKU that does not resolve still gets an empty row, so list positions keep
            // matching the skus indexes.
            names.add(s == null ? "" : s.getName());
        }
        ListView list = findViewById(R.id.sp_skus);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Rows are matched by index, so names and skus must stay in the same order. A null
        // presence shows as unchecked.
        for (int i = 0; i < skus.size(); i++)
            list.setItemChecked(i, Boolean.TRUE.equals(skus.get(i).getIsPresent()));
        boolean readOnly = activity.isReadOnlyRealization();
        isNew.setEnabled(!readOnly);
        list.setEnabled(!readOnly);
        View confirm = findViewById(R.id.btnApply);
        // The button is hidden in read-only mode, so the listener below cannot run there.
        confirm.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        confirm.setOnClickListener(v -> {
            // Every SKU row receives true or false from its list row, so a null presence becomes
            // false once confirmed.
            for (int i = 0; i < skus.size(); i++)
                skus.get(i).setIsPresent(list.isItemChecked(i));
            SfaApp.getInstance().getDao(SecondaryPlacementInstanceSku.class).save(skus);
            if (placement.getCollectHeaderIsNew())
                instance.setIsNew(isNew.isChecked());
            // The check is marked done and valid whatever number of SKUs is ticked, including
            // none.
            instance.setIsCheckedAndValid();
            instance.save();
            finish();
        });
    }
}

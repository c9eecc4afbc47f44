/*
 * Builds a read-only text page for one secondary placement from two intent extras: the placement
 * id and the id of the visit activity. ActivityIntentFromActivity both writes these extras for
 * callers and reads them back in onCreate, so its two key constants serve both sides. onCreate
 * loads the placement and collects its SKU names. It then looks up the check instances for the
 * pair of ids, formats everything into one string resource and shows it in a padded TextView
 * inside a ScrollView.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementItem;
import cz.solmetro.sfa.entities.Sku;

import java.util.UUID;

/**
 * A secondary placement: validity, whether its check is mandatory, comment, SKUs and the state of
 * its check in the visit.
 */
public class SecondaryPlacementDetailActivity extends AppCompatActivity
{
    /**
     * The public constructor builds a new intent for starting the activity. The private one wraps
     * the intent the activity received, so both sides use the same extra keys.
     */
    public static final class ActivityIntentFromActivity implements IntentEx
    {
        private static final String EXTRA_SECONDARY_PLACEMENT_ID = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementDetailActivity.SecondaryPlacementId";
        private static final String EXTRA_ACTIVITY_ID = "cz.solmetro.sfa.ui.secondaryplacement.SecondaryPlacementDetailActivity.ActivityId";

        private final Intent intent;

        public ActivityIntentFromActivity(Context context, UUID secondaryPlacementId, UUID activityId)
        {
            this(new Intent(context, SecondaryPlacementDetailActivity.class).putExtra(EXTRA_SECONDARY_PLACEMENT_ID, secondaryPlacementId).putExtra(EXTRA_ACTIVITY_ID, activityId));
        }

        private ActivityIntentFromActivity(Intent intent)
        {
            this.intent = intent;
        }

        /**
         * The cast expects the extra to have been put as a UUID. A missing extra gives null.
         */
        UUID secondaryPlacementId() { return (UUID) intent.getSerializableExtra(EXTRA_SECONDARY_PLACEMENT_ID); }
        UUID activityId() { return (UUID) intent.getSerializableExtra(EXTRA_ACTIVITY_ID); }

        @Override
        public Intent asIntent()
        {
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityIntentFromActivity args = new ActivityIntentFromActivity(getIntent());
        // The placement is used below without a null check, so the id must refer to a stored
        // placement.
        SecondaryPlacement placement = SfaApp.getInstance().getDao(SecondaryPlacement.class).load(args.secondaryPlacementId());
        setTitle(placement.getName());
        StringBuilder skus = new StringBuilder();
        // Items with no SKU id, or whose SKU does not load, are skipped. Each name is prefixed
        // with a newline, so SKUs A and B give "\nA\nB".
        for (SecondaryPlacementItem item : placement.getItems())
        {
            Sku sku = item.getSkuId() == null ? null : SfaApp.getInstance().getDao(Sku.class).load(item.getSkuId());
            if (sku != null)
                skus.append("\n").append(sku.getName());
        }
        // This state stays when no instance exists for this activity and placement.
        int check = R.string.secondary_placement_not_checked;
        // If several instances match, the last one read decides. A checked-and-valid value of true
        // maps to checked; false or null maps to not confirmed.
        for (SecondaryPlacementInstance instance : SfaApp.getInstance().getDao(SecondaryPlacementInstance.class).getByFilter(new IClause[] {
                new EqualFilter("activity_id", args.activityId()),
                new EqualFilter("secondary_placement_id", placement.getId()) }))
            check = Boolean.TRUE.equals(instance.isCheckedAndValid()) ? R.string.secondary_placement_checked : R.string.secondary_placement_not_confirmed;
        TextView text = new TextView(this);
        // 16 dp converted to pixels; for example, density 2.0 gives 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        try
        {
            // The format string receives five arguments in this order: validity range, mandatory
            // yes/no, comment (empty when null), SKU list, and check state.
            text.setText(getString(R.string.secondary_placement_detail,
                new SfaDateRangeString<SecondaryPlacement>(() -> this, SecondaryPlacement::getValidFrom, SecondaryPlacement::getValidTo).apply(placement),
                getString(placement.getIsCheckMandatory() ? R.string.yes : R.string.no),
                placement.getComment() == null ? "" : placement.getComment(), skus, getString(check)));
        }
        catch (Exception e)
        {
            // Any exception from building the text is rethrown unchecked, which ends onCreate with
            // no content set.
            throw new IllegalStateException(e);
        }
        // The scroll view lets a long SKU list be read in full.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}

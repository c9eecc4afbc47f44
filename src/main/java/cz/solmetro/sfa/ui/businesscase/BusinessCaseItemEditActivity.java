/*
 * Starts the business case item editor and passes it the ids it needs. ActivityIntent writes the
 * business case id and an optional SKU id into an Intent as extras, and reads them back from that
 * same Intent. feature() wraps the activity's own intent so that BusinessCaseItemEditFeature gets
 * both ids.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.feature.Feature;

import java.util.UUID;

/**
 * Adds and edits the items of a business case; with an SKU given, its item opens at once.
 */
public class BusinessCaseItemEditActivity extends ControlActivityBase {

    /**
     * Typed wrapper over the Intent. The caller builds it, and the started activity rebuilds it
     * around getIntent(). Both sides use the same extra keys.
     */
    public static final class ActivityIntent implements IntentEx {
        private static final String EXTRA_BUSINESS_CASE_ID = "cz.solmetro.sfa.ui.businesscase.BusinessCaseItemEditActivity.ActivityIntent.BusinessCaseId";
        private static final String EXTRA_SKU_ID = "cz.solmetro.sfa.ui.businesscase.BusinessCaseItemEditActivity.ActivityIntent.SkuId";

        private final Intent intent;

        public ActivityIntent(Context context, UUID businessCaseId) {
            // Without an SKU the extra holds null. skuId() then returns null, and the feature
            // starts on the list pane with nothing selected.
            this(context, businessCaseId, null);
        }

        public ActivityIntent(Context context, UUID businessCaseId, UUID skuId) {
            this(new Intent(context, BusinessCaseItemEditActivity.class));
            intent.putExtra(EXTRA_BUSINESS_CASE_ID, businessCaseId);
            intent.putExtra(EXTRA_SKU_ID, skuId);
        }

        /**
         * Wraps an Intent that already exists, such as getIntent() in feature(), so its extras can
         * be read without adding new ones.
         */
        private ActivityIntent(Intent intent) {
            this.intent = intent;
        }

        public UUID businessCaseId() {
            // Returns null when the extra is absent or was stored as null.
            return (UUID) intent.getSerializableExtra(EXTRA_BUSINESS_CASE_ID);
        }

        public UUID skuId() {
            return (UUID) intent.getSerializableExtra(EXTRA_SKU_ID);
        }

        @Override
        public Intent asIntent() {
            return intent;
        }
    }

    @Override
    protected Feature feature() throws Exception {
        // The ids are read from the intent each time the feature calls these suppliers, not once
        // here.
        return new BusinessCaseItemEditFeature(() -> this, this::suitcase, this::bag,
                () -> new ActivityIntent(getIntent()).businessCaseId(), () -> new ActivityIntent(getIntent()).skuId());
    }
}

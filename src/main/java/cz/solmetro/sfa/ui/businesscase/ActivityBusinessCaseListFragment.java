/*
 * Builds the screen for one visit from its fragment arguments. Args wraps the argument Bundle. The
 * data bag item creates ActivityBusinessCaseListContent for the visit id. control() wraps the
 * content's list control in a ProgressControl inside an OutfitControl, and its watchdogs announce
 * when either a BusinessCase or an ActivityBusinessCase is saved.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.sfa.entities.ActivityBusinessCase;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.ui.OutfitControl;

import java.util.UUID;

/**
 * The business cases of a visit's customer (the visit's business-cases step): connect, do not
 * connect, open, add. Reloads when a case or a link is saved.
 */
public class ActivityBusinessCaseListFragment extends FragmentBase {
    /**
     * Typed view over the argument Bundle: the public constructor writes the visit id into a new
     * Bundle, and the package-private one reads an existing Bundle such as getArguments().
     */
    public static final class Args implements BundleEx {
        /**
         * Prefixed with the class name so the key cannot clash with other entries in the same
         * Bundle.
         */
        private static final String ACTIVITY_ID = Args.class.getName() + ".ActivityId";
        private final Bundle args;

        public Args(UUID activityId) {
            this(new Bundle());
            args.putSerializable(ACTIVITY_ID, activityId);
        }

        Args(Bundle args) {
            this.args = args;
        }

        /**
         * getSerializable returns null when the Bundle has no entry under the key.
         */
        public UUID activityId() {
            return (UUID) args.getSerializable(ACTIVITY_ID);
        }

        @Override
        public Bundle asBundle() {
            return args;
        }
    }

    /**
     * The factory reads getArguments() only when it is called, so the arguments must be set before
     * the content is first created.
     */
    private final BagItem<ActivityBusinessCaseListContent> data = new BagItem<>(this::bag, ActivityBusinessCaseListContent.class::getName, ActivityBusinessCaseListContent.class, () -> new ActivityBusinessCaseListContent(new Args(getArguments()).activityId()));

    @Override
    protected Control control() throws Exception {
        // Both watchdogs in the pack feed one ProgressControl, so saving a case or saving a
        // visit-case link reloads the same content.
        return new OutfitControl(this::requireContext,
                new ProgressControl(this::requireContext, this::bag, () -> "5e0c2b7a-93d1-4f68-a2c4-81b6d0e7f359", data,
                        new Watchdog.Pack(BusinessCaseEditFeature.onSave(this::requireContext, BusinessCase.class), BusinessCaseEditFeature.onSave(this::requireContext, ActivityBusinessCase.class)),
                        new ActivityBusinessCaseListContent.Control(this::requireActivity, data)));
    }
}

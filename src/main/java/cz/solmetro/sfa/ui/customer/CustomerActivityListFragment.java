/*
 * Builds a control tree in which OutfitControl wraps a ProgressControl, which loads a Content and
 * then shows a DataListControl2 over its activities, drawn by ActivityCommentAdapter. Content
 * lives in a BagItem and queries the DAO for the customer's activities, sorted by realization date
 * with the newest first. ProgressControl hands back a Watchdog target, and onResume announces it
 * so that returning to the screen triggers it again.
 */
package cz.solmetro.sfa.ui.customer;

import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.DataListControl2;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.activity.ActivityCommentAdapter;
import cz.solmetro.sfa.ui.activity.ActivityUtils;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The activities of the customer (the hosting activity's customer, else the detail item), newest
 * first, as history cards. A planned visit opens in its realization without being started, one
 * the realization shows read-only opens read-only; others do nothing on a click.
 */
public class CustomerActivityListFragment extends FragmentBase {
    /**
     * The factory picks the customer id when Content is created: a hosting ICustomerProvider wins
     * over the detail item id in the arguments, and those arguments must be present otherwise.
     */
    private final BagItem<Content> data = new BagItem<>(this::bag, Content.class::getName, Content.class, () -> new Content(
            getActivity() instanceof ICustomerProvider ? ((ICustomerProvider) getActivity()).getCustomer().getId()
                    : (UUID) requireArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")));

    /**
     * Null until ProgressControl passes its target while the control is built, so an onResume
     * before that does nothing.
     */
    private Watchdog.Target reload;

    @Override
    public void onResume() {
        super.onResume();
        // A visit planned meanwhile shows on return.
        try {
            if (reload != null) {
                reload.announce();
            }
        } catch (Exception e) {
            // A failure here is only logged, so it does not abort onResume.
            LogMessage.logException(e);
        }
    }

    @Override
    protected Control control() throws Exception {
        return new OutfitControl(this::requireContext,
                new ProgressControl(this::requireContext, this::bag, () -> "6c0e2f4a-8b1d-4e3f-9a5c-7d2b1e0f3a64", data, target -> reload = target,
                        new DataListControl2<ActivitySfa>(this::requireContext, () -> data.value().data, () -> -1, item -> {
                            // The position indexes the same list the control shows, so the clicked
                            // row maps to its activity.
                            ActivitySfa visit = data.value().data.get(item.position());
                            if (visit.getState() == ActivityState.PLANNED || visit.isReadOnlyRealization()) {
                                startActivity(ActivityUtils.createActivityRealizationIntent(requireContext(), visit));
                            }
                        }, new ActivityCommentAdapter(this::requireContext))));
    }

    static final class Content implements ControlContent {
        private final UUID customerId;
        /**
         * Starts empty so the list has data before the first load.
         */
        private List<ActivitySfa> data = new ArrayList<>();

        Content(UUID customerId) {
            this.customerId = customerId;
        }

        @Override
        public void load() {
            data = SfaApp.getInstance().getDao(ActivitySfa.class).getByFilter(new IClause[]{
                    new EqualFilter("customer_id", customerId), new SortingClause("realization_date", SortingDirection.DESC)});
        }

        /**
         * Nothing is released; the loaded list is kept.
         */
        @Override
        public void clear() {
        }
    }
}

package cz.solmetro.sfa.ui.customer;

import android.database.Cursor;
import android.database.MatrixCursor;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.UUID;

/**
 * The activities of the customer (the hosting activity's customer, else the detail item), newest
 * first: date and state.
 */
public class CustomerActivityListFragment extends FragmentBase {
    private final BagItem<Content> data = new BagItem<>(this::bag, Content.class::getName, Content.class, () -> new Content(
            getActivity() instanceof ICustomerProvider ? ((ICustomerProvider) getActivity()).getCustomer().getId()
                    : (UUID) requireArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")));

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
            LogMessage.logException(e);
        }
    }

    @Override
    protected Control control() throws Exception {
        return new OutfitControl(this::requireContext,
                new ProgressControl(this::requireContext, this::bag, () -> "6c0e2f4a-8b1d-4e3f-9a5c-7d2b1e0f3a64", data, target -> reload = target,
                        new DataListControl(this::requireContext, () -> data.value().data, () -> -1, item -> { },
                                new StandardListItemControl<Cursor>(this::requireContext, new DetailsListItemControl<Cursor>(
                                        new MainTextListItemControl<Cursor>(c -> c.getString(c.getColumnIndex("realization_date"))),
                                        new InfoTextListItemControl<Cursor>(c -> c.getString(c.getColumnIndex("state"))))))));
    }

    static final class Content implements ControlContent {
        private final UUID customerId;
        private Cursor data = new MatrixCursor(new String[]{"_id", "realization_date", "state"});

        Content(UUID customerId) {
            this.customerId = customerId;
        }

        @Override
        public void load() {
            data = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(
                    "SELECT id AS _id, realization_date, state FROM tblActivitySfa WHERE customer_id = ? ORDER BY realization_date DESC",
                    new String[]{customerId.toString()});
        }

        @Override
        public void clear() {
            data.close();
        }
    }
}

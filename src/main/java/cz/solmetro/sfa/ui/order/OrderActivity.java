/*
 * Shows and edits the order of one visit. onCreate loads the visit named by the intent's activity
 * id and gets its order from orderOf. It fills the SKU list through SkuSelectLoader, which builds
 * its rows from _order. A click on a SKU loads it, fills _promoRows with its rows and shows them
 * in a dialog; a dialog row opens NumberPickerFragment, whose positive answer comes back to
 * onPositiveClick. That method looks its position up in _promoRows, so the field must still hold
 * the rows of the dialog that opened the picker; after changing the order it redraws the totals
 * and restarts the loader.
 */
package cz.solmetro.sfa.ui.order;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderInfoType;
import cz.solmetro.sfa.entities.OrderItem;
import cz.solmetro.sfa.entities.OrderState;
import cz.solmetro.sfa.entities.OrderType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.base.OrderBase;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;
import cz.solmetro.sfa.ui.activity.ActivityUtils;
import cz.solmetro.sfa.ui.dialogs.NumberPickerFragment;
import cz.solmetro.sfa.ui.skuselect.SkuSelectListAdapter;
import cz.solmetro.sfa.ui.skuselect.SkuSelectLoader;
import cz.solmetro.sfa.ui.skuselect.SkuSelectPromoActionListAdapter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The order of a visit (a new one for the visit's customer while it has none, stored with its
 * first item): the SKUs at the customer's prices with their amounts; a click lists the SKU's base
 * step and promo actions (SkuSelectPromoActionListAdapter), a row's click sets its amount through
 * NumberPickerFragment, then the totals follow.
 */
public class OrderActivity extends AppCompatActivity implements NumberPickerFragment.Listener,
        LoaderManager.LoaderCallbacks<List<SkuSelectListAdapter.AdapterItem<OrderItem>>> {
    /**
     * The order being edited; the loader and the totals both read it, and onPositiveClick changes
     * it in place.
     */
    private Order _order;
    private SkuSelectListAdapter<OrderItem> _adapter;
    /**
     * Rows of the SKU clicked last; replaced at each click and read by index in onPositiveClick.
     */
    private SkuSelectPromoActionListAdapter<Order, OrderItem> _promoRows;
    private TextView _totals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);
        try {
            // Any failure to load the visit or to find or build its order is logged and rethrown,
            // so the activity does not open without an order.
            _order = orderOf(SfaApp.getInstance().getDao(ActivitySfa.class).load((UUID) getIntent().getSerializableExtra(ActivityUtils.EXTRA_ACTIVITY_ID)));
        } catch (Exception e) {
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }
        _totals = findViewById(R.id.order_totals);
        _adapter = new SkuSelectListAdapter<>(this);
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(_adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Sku sku = SfaApp.getInstance().getDao(Sku.class).load(_adapter.getItem(position).getSkuData().skuId);
            _promoRows = new SkuSelectPromoActionListAdapter<>(this, sku, _order.getCustomer());
            _promoRows.setItems(SkuSelectPromoActionListAdapter.getItemsBySkuAndEntity(sku, _order, _order.getPriceData(sku, null)));
            new AlertDialog.Builder(this).setTitle(sku.getName()).setAdapter(_promoRows, (dialog, which) -> {
                // A row without an order item opens the picker with no starting amount; otherwise
                // the picker starts from the item's amount as an int.
                OrderItem item = ((SkuSelectPromoActionListAdapter.AdapterItem<OrderItem>) _promoRows.getItem(which)).getItem();
                NumberPickerFragment.newInstance(null, sku.getId(), which, sku.getName(), null,
                        item == null ? null : item.getAmount().intValue()).show(getSupportFragmentManager(), "amount");
            }).show();
        });
        // Totals are read straight from _order, so they show before the loader's first result
        // arrives.
        showTotals();
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * The visit's order, else a new one as OrderBase.createCopy builds it: the customer's
     * distributor, the first type the customer allows and its first info type.
     */
    private static Order orderOf(ActivitySfa visit) throws Exception {
        // The first order the filter returns for the visit wins, because the loop body returns at
        // once.
        for (Order order : SfaApp.getInstance().getDao(Order.class).getByFilter(new IClause[] { new EqualFilter(OrderBase.FIELD_NAME_ACTIVITY_ID, visit.getId()) }))
            return order;
        // The new order is only built here; nothing in this method saves it.
        Order order = new Order(User.getCurrent(), visit);
        OrderType type = Order.getAllowedTypes(visit.getCustomer()).get(0);
        order.setRequestedProcessingDate(SfaDate.getToday());
        order.setAreaId(visit.getAreaId());
        order.setPlacementDate(new Date());
        order.setState(OrderState.NEW);
        order.setDistributorId(visit.getCustomer().getDistributorId());
        order.setType(type);
        order.setInfoTypeId(OrderInfoType.getDao().getByFilter(new IClause[] { new EqualFilter("order_type_id", type.getId()),
                new EqualFilter("state", EntityState.Active) }).get(0).getId());
        return order;
    }

    private void showTotals() {
        _totals.setText(getString(R.string.activities_summary_pcs) + TextUtils.formatDecimal(_order.getAmountOfBasicUnits())
                + "  " + getString(R.string.without_vat_abbrev) + ": " + TextUtils.formatPriceWithCurrency(_order.getTotalPriceWithoutVat())
                + "  " + getString(R.string.include_vat) + ": " + TextUtils.formatPriceWithCurrency(_order.getTotalPriceWithVat()));
    }

    /**
     * A row without an item gets one under its promo action; else its item takes the amount (0 too)
     * and the order its totals, saved as OrderBase.changeItem does.
     */
    @Override
    public void onPositiveClick(UUID id, Integer position, Integer number) {
        SfaDecimal amount = new SfaDecimal(number);
        // After the activity is recreated this field starts out null while a restored picker can
        // still answer, so the rows are rebuilt from the SKU id the picker passes back.
        if (_promoRows == null) {
            Sku sku = SfaApp.getInstance().getDao(Sku.class).load(id);
            _promoRows = new SkuSelectPromoActionListAdapter<>(this, sku, _order.getCustomer());
            _promoRows.setItems(SkuSelectPromoActionListAdapter.getItemsBySkuAndEntity(sku, _order, _order.getPriceData(sku, null)));
        }
        SkuSelectPromoActionListAdapter.AdapterItem<OrderItem> row = (SkuSelectPromoActionListAdapter.AdapterItem<OrderItem>) _promoRows.getItem(position);
        OrderItem item = row.getItem();
        try {
            if (item == null)
                _order.addItem(id, amount, null, row.getPromoAction());
            else {
                // The amount is set before the order recomputes its items and totals, so the
                // recalculation sees it; the item is saved only after that.
                item.setAmount(amount, null);
                _order.onItemAmountChanged();
                _order.recalcItems();
                SfaApp.getInstance().getDao(OrderItem.class).save(item);
            }
        } catch (Exception e) {
            LogMessage.logException(e);
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
            // On failure the totals and the list are left as they were.
            return;
        }
        showTotals();
        // Reloading rebuilds the rows from _order, so the list shows the new amount.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onNegativeClick(UUID id, Integer position) {
    }

    @Override
    public Loader<List<SkuSelectListAdapter.AdapterItem<OrderItem>>> onCreateLoader(int id, Bundle args) {
        // Uses a default config and an empty custom filter; each restart builds a new loader over
        // the same _order.
        return new SkuSelectLoader<>(this, new SkuSelectConfig(), new SkuSelectCustomFilter(), _order);
    }

    @Override
    public void onLoadFinished(Loader<List<SkuSelectListAdapter.AdapterItem<OrderItem>>> loader, List<SkuSelectListAdapter.AdapterItem<OrderItem>> data) {
        _adapter.setItems(data);
    }

    @Override
    public void onLoaderReset(Loader<List<SkuSelectListAdapter.AdapterItem<OrderItem>>> loader) {
    }
}

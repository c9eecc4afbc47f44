/*
 * List adapter for a flat list that mixes category header rows and SKU rows, both drawn in the
 * platform two-line layout. setItems replaces the whole list and triggers a redraw. getView loads
 * the category, or the SKU's basic package unit, through the DAO each time a row is bound.
 * AdapterItem holds either a category id or SKU data with the matching entity items. It computes
 * the shown unit price from the price data and invoice discount set on it before display.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.SkuSelectSkuListData;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuPackageUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The rows of the SKU selection: categories (by name) and SKUs with code, customer price per basic
 * unit and the entity's amount in basic units.
 */
public class SkuSelectListAdapter<ITEM extends ISkuSelectableItem> extends BaseAdapter {
    private final LayoutInflater _inflater;
    /**
     * Starts empty so getCount is 0 before the first setItems call.
     */
    private List<AdapterItem<ITEM>> _items = new ArrayList<>();

    public SkuSelectListAdapter(Context context) {
        _inflater = LayoutInflater.from(context);
    }

    public void setItems(List<AdapterItem<ITEM>> items) {
        // The given list is kept as is, not copied, so later changes to it by the caller show only
        // after the next data-change notification.
        _items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public AdapterItem<ITEM> getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both row kinds share one layout, so any recycled view can be rebound to either kind.
        View view = convertView != null ? convertView : _inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        AdapterItem<ITEM> item = getItem(position);
        TextView text1 = view.findViewById(android.R.id.text1);
        TextView text2 = view.findViewById(android.R.id.text2);
        if (item.isCategory()) {
            // A category that does not load shows a blank name.
            SkuCategory category = SfaApp.getInstance().getDao(SkuCategory.class).load(item.getCategoryId());
            text1.setText(category == null ? "" : category.getName());
            // The second line is cleared because a recycled view may still hold an SKU row's text.
            text2.setText("");
        } else {
            SkuPackageUnit unit = SfaApp.getInstance().getDao(SkuPackageUnit.class).load(item.getSkuData().skuBasicUnitId);
            // Sums basic-unit amounts over all entity items of this SKU; for example, items of 2
            // and 3.5 give 5.5, and no items give 0.
            SfaDecimal amount = SfaDecimal.ZERO;
            for (ITEM i : item.getItems())
                amount = amount.add(i.getAmountOfBasicUnits());
            text1.setText(item.getSkuData().skuName);
            // Second line: SKU code, price with an empty currency, "/" and the basic unit name
            // (blank if the unit does not load), then the summed amount.
            text2.setText(item.getSkuData().skuCode + "  " + TextUtils.formatPriceWithCurrency(item.getPricePerBasicUnit(), "")
                    + " / " + (unit == null ? "" : unit.getName()) + "  " + TextUtils.formatDecimal(amount));
        }
        return view;
    }

    /**
     * A category row, or a SKU row with the entity's items of the SKU and its customer price.
     */
    public static class AdapterItem<ITEM extends ISkuSelectableItem> {
        /**
         * Null for category rows, so getPricePerBasicUnit, which reads it, is only meaningful on
         * SKU rows.
         */
        private final SkuSelectSkuListData _skuData;
        private final List<ITEM> _items;
        /**
         * Non-null only for category rows; isCategory relies on this.
         */
        private final UUID _categoryId;
        /**
         * Null until setPrices is called. It then means the SKU's own price is used and no
         * customer discount rate applies.
         */
        private CustomerPriceFinderData _prices;
        /**
         * Null means no invoice discount is applied.
         */
        private SfaDecimal _invoiceRabat;
        private boolean _usePromo;

        public AdapterItem(SkuSelectSkuListData skuData, List<ITEM> items) {
            _skuData = skuData;
            _items = items;
            _categoryId = null;
        }

        public AdapterItem(UUID categoryId) {
            _skuData = null;
            // An empty list instead of null lets getItems be iterated on category rows too.
            _items = new ArrayList<>();
            _categoryId = categoryId;
        }

        public boolean isCategory() { return _categoryId != null; }
        public UUID getCategoryId() { return _categoryId; }
        public SkuSelectSkuListData getSkuData() { return _skuData; }
        public List<ITEM> getItems() { return _items; }

        public void setPrices(CustomerPriceFinderData prices) {
            _prices = prices;
        }

        /**
         * The invoice discount (percent) of the customer; it applies only with the promo module
         * off (usePromo false).
         */
        public void setInvoiceRabat(SfaDecimal invoiceRabat, boolean usePromo) {
            _invoiceRabat = invoiceRabat;
            _usePromo = usePromo;
        }

        /**
         * The customer's price (else the SKU's) less the invoice discount, then less the
         * customer's discount rate, e.g. 100 with invoice 5 % and discount 10 % gives 85.50.
         */
        public SfaDecimal getPricePerBasicUnit() {
            // The customer price wins only when price data is set and has a price; otherwise the
            // SKU's basic-unit price is used.
            SfaDecimal price = _prices != null && _prices.getPricePerUnit() != null ? _prices.getPricePerUnit() : _skuData.pricePerBasicUnit;
            // With no price at all, the result is null and both discounts and rounding are
            // skipped.
            if (price == null)
                return null;
            if (!_usePromo && _invoiceRabat != null)
                price = price.multiply(SfaDecimal.ONE.subtract(_invoiceRabat.divide(100)));
            if (_prices != null && _prices.getDiscountRate() != null)
                price = price.multiply(SfaDecimal.ONE.subtract(_prices.getDiscountRate().divide(100)));
            // Rounding is applied once, after both discounts, using the price digits from Setting.
            return price.setScale(Setting.getRoundingDigits_Price());
        }
    }
}

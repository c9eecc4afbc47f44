/*
 * Shows, for one SKU, one row per pricing option: the base step with no promo action, and each
 * promo action, whether an entity item already uses it or it is still available. The static
 * getItemsBySkuAndEntity builds the rows from the database and the entity's items, and the caller
 * hands them in through setItems before the adapter is shown. getView binds each row. A row that
 * holds an entity item shows that item's stored amount and prices, while a row without one
 * computes its prices through OrderItemCalculator from the SKU, price data, promo action and
 * invoice discount. The lookup helpers find a row by promo action id, or find the base row, by
 * scanning the same list.
 */
package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.config.SfaConfig;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.Order;
import cz.solmetro.sfa.entities.OrderItemCalculator;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.filters.PromoActionSkuFilter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class SkuSelectPromoActionListAdapter<ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> extends BaseAdapter {

    private final Context _context;
    private final LayoutInflater _inflater;
    private Customer _customer;
    private Sku _sku;

    /**
     * Rows in display order. This is null until setItems is called, so getCount, getView and the
     * lookup methods need setItems to have run first.
     */
    private List<AdapterItem<ITEM>> _adapterItems;

    public SkuSelectPromoActionListAdapter(Context ctx, Sku sku, Customer customer) {
        _context = ctx;
        _inflater = LayoutInflater.from(ctx);
        _customer = customer;
        _sku = sku;
    }

    @Override
    public int getCount() {
        return _adapterItems.size();
    }

    @Override
    public Object getItem(int i) {
        return _adapterItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow a row when setItems replaces the
        // list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated. Recycled views reuse the
        // ViewHolder stored in their tag.
        if (convertView == null) {
            convertView = _inflater.inflate(R.layout.sku_select_detail_promo_action_list_item, parent, false);

            holder = new ViewHolder();
            holder.promoActionName = (TextView) convertView.findViewById(R.id.list_item_name);
            holder.piecesAmount = (TextView) convertView.findViewById(R.id.list_item_pieces_amount);
            holder.price = (TextView) convertView.findViewById(R.id.list_item_price);
            holder.listItemInfo = (TextView) convertView.findViewById(R.id.list_item_info);
            holder.icon = (ListIcon) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled view always ends up with the same background whatever
        // row it came from.
        convertView.setBackgroundResource(R.drawable.list_item_selector_even);
        AdapterItem<ITEM> adapterItem = _adapterItems.get(position);

        SfaDecimal calculatedUnitPrice = null;
        // An existing item shows its own stored price. Otherwise the price is calculated from the
        // SKU, the customer's price data, the promo action and the invoice discount.
        if (adapterItem.getItem() != null) {
            calculatedUnitPrice = adapterItem.getItem().getPricePerBasicUnit();
        } else {
            calculatedUnitPrice = OrderItemCalculator.calculatePrice(_sku, adapterItem._priceFinder, adapterItem.getPromoAction(), _customer.getInvoiceRabat()).PricePerBasicUnitWithDiscount;
        }

        holder.promoActionName.setText(adapterItem.getPromoActionName());
        // A row without an item shows zero in the SKU's basic unit. A row with an item shows its
        // amount in the item's package unit.
        holder.piecesAmount.setText(
                adapterItem.getItem() == null ? "0 " + adapterItem.getSku().getBasicUnit().getName()
                        : TextUtils.formatDecimal(adapterItem.getItem().getAmount()) + " " + adapterItem.getItem().getSkuPackageUnit().getName());
        holder.price.setText(TextUtils.formatPrice(adapterItem.getTotalPriceWithoutVAT()) + SettingCore.getDefaultCurrencyWithLeadingSpace());

        // For a row without an item, calcCustomDiscountRate multiplies the calculator's divided
        // rate by 100. Dividing by 100 here turns it back into a fraction for formatPercent, e.g.
        // 0.15 becomes 15 and then 0.15 again.
        holder.listItemInfo.setText(
                TextUtils.formatPrice(calculatedUnitPrice, "") + Setting.getDefaultCurrencyWithLeadingSpace()
                        + " / " + TextUtils.formatPercent(adapterItem.calcCustomDiscountRate()
                        .divide(100)));
        // Green marks the base row and light blue marks a promo action row.
        holder.icon.setColor(SfaApp.getResString(adapterItem.getPromoAction() == null ? R.color.sfa_green : R.color.sfa_blue_light));

        return convertView;
    }

    private static class ViewHolder {
        TextView promoActionName;
        TextView piecesAmount;
        TextView price;
        TextView listItemInfo;
        ListIcon icon;
    }

    /**
     * Vrati AdapterItemy reprezentujici bezny krok a promo akce pro vlozeny produkt a objednavku
     *
     * @param sku    produkt, pro ktery se zjistuji promo akce
     * @param entity entita, do ktere se produkty pridaji. Pomoci teto entity se zjistuji relevantni promo akce, ktere s ni jsou spjate.
     * @param data   cenova data pro zisk ceny
     * @return adapter items
     */
    public static <ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> List<AdapterItem<ITEM>> getItemsBySkuAndEntity(Sku sku, ENTITY entity, CustomerPriceFinderData data) {
        // First the active promo action links for this SKU are loaded and reduced to distinct
        // promo action ids. The activity then returns those promo actions that are available on
        // the entity's price decisive date. The order argument is null when the entity is not an
        // Order.
        try {
            //vyhledam si vsechny dostupne promo akce
            PromoActionSkuFilter promoActionSkuFilter = new PromoActionSkuFilter();
            promoActionSkuFilter.skuIdOrInCategory = sku.getId();
            promoActionSkuFilter.state = EntityState.Active;
            List<PromoActionSku> promoActionSkuList = SfaApp.getInstance().getDao(PromoActionSku.class).getByFilter(promoActionSkuFilter);

            ActivitySfa activity = entity.getActivity();
            SfaDate decisiveDate = entity.getPriceDecisiveDate();
            List<UUID> promoActionUids = getPromoActionUids(promoActionSkuList);
            Order order = entity instanceof Order ? (Order) entity : null;
            List<PromoAction> allAvailablePromoActions = activity.getAvailablePromoActionsForOrder(PromoAction.class, decisiveDate, promoActionUids, order);

            // zda existuje alespon jedna dostupna promo akce
            boolean hasPromos = allAvailablePromoActions.size() > 0;

            //nactu si polozky entity pro dany produkt
            List<ITEM> orderItems = entity.getItemsBySkuId(sku.getId());

            //odeberu promo akce, ktere uz jsou v polozkach entity, aby se nezobrazily dvakrat
            List<PromoAction> usedPromoActions = new ArrayList<>();
            // Promo actions already carried by an entity item are removed from the available list.
            // Each one then appears once, as that item's row, and not also as an empty row.
            // hasPromos was taken before this removal, so it stays true even when every available
            // promo action is already used.
            for (ITEM item : orderItems) {
                for (PromoAction availablePromoAction : allAvailablePromoActions) {
                    if (availablePromoAction.getId().equals(item.getPromoActionId())) {
                        usedPromoActions.add(availablePromoAction);
                    }
                }
            }
            allAvailablePromoActions.removeAll(usedPromoActions);

            List<AdapterItem<ITEM>> adapterItems = new ArrayList<>();
            boolean baseAdded = false;
            // Items without a promo action id are base-step items and go to the front. They get a
            // row only when no promo is available or SfaConfig.allowBasePriceDuringPromo is set;
            // otherwise they get no row at all. Items with a promo action are appended in item
            // order.
            for (ITEM item : orderItems) {
                if (item.getPromoActionId() == null) {
                    if (!hasPromos || SfaConfig.allowBasePriceDuringPromo) {
                        adapterItems.add(0, new AdapterItem<>(item, sku, item.getPromoAction(), data, entity.getCustomer().getInvoiceRabat()));
                        baseAdded = true;
                    }
                } else {
                    adapterItems.add(new AdapterItem<>(item, sku, item.getPromoAction(), data, entity.getCustomer().getInvoiceRabat()));
                }
            }
            // When the base step is allowed but no base item exists, an empty base row is put at
            // the front, so the base price can still be chosen.
            if(!baseAdded && (!hasPromos || SfaConfig.allowBasePriceDuringPromo)) {
                adapterItems.add(0, new AdapterItem<>(null, sku, null, data, entity.getCustomer().getInvoiceRabat()));
            }
            //pridam dostupne promo
            for (PromoAction action : allAvailablePromoActions) {
                // Each remaining available promo action gets an empty row with no item.
                adapterItems.add(new AdapterItem<>(null, sku, action, data, entity.getCustomer().getInvoiceRabat()));
            }

            //seradeni podle jmena promo akci
            Collections.sort(adapterItems, new PromoActionNameComparator());

            // The list is sorted by promo action name before it is returned, so the insertion
            // order above does not survive.
            return adapterItems;
        } catch (Exception e) {
            // Any failure is logged and rethrown unchecked, so callers see a RuntimeException that
            // wraps the cause.
            LogMessage.logException(e);
            throw new RuntimeException(e);
        }
    }

    public static class PromoActionNameComparator<ITEM extends ISkuSelectableItem> implements Comparator<AdapterItem<ITEM>> {

        @Override
        public int compare(AdapterItem<ITEM> lhs, AdapterItem<ITEM> rhs) {
            // A row without a promo action compares as the empty string, so the base row sorts
            // ahead of named promo rows. Names are ordered by the default locale's Collator.
            return Collator.getInstance().compare(lhs.getPromoAction() != null ? lhs.getPromoAction().getName() : "",
                    rhs.getPromoAction() != null ? rhs.getPromoAction().getName() : "");
        }
    }

    /**
     * Keeps each promo action id once, in first-seen order, because several SKU links can point to
     * the same promo action.
     */
    private static List<UUID> getPromoActionUids(List<PromoActionSku> promoActionSkus) {
        List<UUID> uids = new ArrayList<>();
        for (PromoActionSku promoActionSku : promoActionSkus) {
            UUID promoActionId = promoActionSku.getPromoActionId();
            if (!uids.contains(promoActionId)) {
                uids.add(promoActionId);
            }
        }
        return uids;
    }

    public void setItems(List<AdapterItem<ITEM>> items) {
        this._adapterItems = items;
    }

    /**
     * @return prvni adapterItem, ktery obsahuje polozku nebo pokud neexistuje, tak item pro bezny krok, ktery je prvni v kolekci
     */
    public AdapterItem<ITEM> getNonEmptyOrDefaultItem() {
        // Returns the first row whose item has a positive basic-unit amount. Rows without an item
        // report zero and are skipped.
        for (AdapterItem<ITEM> item : _adapterItems) {
            if (item.getPieces() != null && item.getPieces().moreThan(SfaDecimal.ZERO)) {
                return item;
            }
        }
        // Falls back to the base row. This can be null when promos are available and the base
        // price is not allowed during them.
        return getBasePromoActionItem();
    }

    /**
     * @return adapter item reprezentujici bezny krok pro aktualni produkt
     */
    public AdapterItem<ITEM> getBasePromoActionItem() {
        // The first row with no promo action is the base step. The result is null when no such row
        // exists.
        for (int i = 0; i < _adapterItems.size(); i++) {
            AdapterItem<ITEM> adapterItem = _adapterItems.get(i);
            if (adapterItem.getPromoAction() == null) {
                return adapterItem;
            }
        }
        return null;
    }

    public AdapterItem<ITEM> getItemByPromoActionId(UUID promoActionId) {
        return getItemByPromoActionId(_adapterItems, promoActionId);
    }

    /**
     * Vrati pozici adapter itemu pro zadanou promo akci.
     *
     * @param _adapterItems kolekce dotazovane polozky
     * @param promoActionId uid dohledavane promo akce
     * @return pozici nalezene polozky. Pres Integer, protoze muze byt null
     */
    public static <ITEM extends ISkuSelectableItem> Integer getItemPositionByPromoActionId(List<AdapterItem<ITEM>> _adapterItems, UUID promoActionId) {
        // Finds the row first and returns null when there is none.
        AdapterItem<ITEM> adapterItem = getItemByPromoActionId(_adapterItems, promoActionId);
        if (adapterItem == null) {
            return null;
        }

        // AdapterItem does not override equals, so this compares identity. It matches the exact
        // instance found above and returns its index.
        for (int i = 0; i < _adapterItems.size(); i++) {
            if (_adapterItems.get(i).equals(adapterItem)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Vrati adapter item pro zadanou promo akci. Respektive vrati adapter item, ktery ma nastaveny promo akci
     *
     * @param _adapterItems kolekce dotazovane polozky
     * @param promoActionId uid dohledavane promo akce
     * @return nalezenou polozku
     */
    public static <ITEM extends ISkuSelectableItem> AdapterItem<ITEM> getItemByPromoActionId(List<AdapterItem<ITEM>> _adapterItems, UUID promoActionId) {
        // A null id matches the base row. A non-null id matches a row whose promo action has the
        // same id. The first match wins, and null means no row matched.
        for (AdapterItem<ITEM> adapterItem : _adapterItems) {
            //pokud neni zadany promo action id a adapter item nema nastavenou promo akci, reprezentuje bezny krok
            if (adapterItem.getPromoAction() == null && promoActionId == null) {
                return adapterItem;
            } else if (adapterItem.getPromoAction() != null
                    && adapterItem.getPromoAction().getId() != null
                    && promoActionId != null
                    && adapterItem.getPromoAction().getId().equals(promoActionId)) {

                return adapterItem;
            }
        }
        return null;
    }

    /**
     * Vlastni adapter item, ktery nese polozku a promo akci
     *
     * @param <ITEM> typ polozky
     */
    public static class AdapterItem<ITEM extends ISkuSelectableItem> {
        /**
         * A null item means the row has no entity item yet. Its amounts are then zero and its
         * prices are computed from the other fields.
         */
        private final ITEM _item;
        private final Sku _sku;
        private final PromoAction _promoAction;
        private final CustomerPriceFinderData _priceFinder;
        private final SfaDecimal _invoiceRabat;

        public AdapterItem(ITEM orderItem, Sku sku, PromoAction promoAction, CustomerPriceFinderData priceFinderData, SfaDecimal invoiceDiscount) {
            _item = orderItem;
            _sku = sku;
            _promoAction = promoAction;
            _priceFinder = priceFinderData;
            _invoiceRabat = invoiceDiscount;
        }

        public ITEM getItem() {
            return _item;
        }

        public Sku getSku() {
            return _sku;
        }

        public PromoAction getPromoAction() {
            return _promoAction;
        }

        public String getPromoActionName() {
            if (_promoAction == null) {
                // The base row is labelled with a string resource instead of a promo action name.
                return SfaApp.getContext().getString(R.string.promo_action_base);
            } else {
                return _promoAction.getName();
            }
        }

        /**
         * @return Ekvivalent pocty zakladnich jednotek
         */
        public SfaDecimal getPieces() {
            // Rows without an item count as zero basic units, which lets getNonEmptyOrDefaultItem
            // skip them.
            if (_item == null) {
                return SfaDecimal.ZERO;
            } else {
                return _item.getAmountOfBasicUnits();
            }
        }

        /**
         * Rows without an item have no total, so zero is shown in the price column.
         */
        public SfaDecimal getTotalPriceWithoutVAT() {
            if (_item == null) {
                return SfaDecimal.ZERO;
            } else {
                return _item.getTotalPriceWithoutVat();
            }
        }

        //region OrderItem methods

        public SfaDecimal calcCustomDiscountRate() {
            // A row with an item delegates to that item. Otherwise the calculator's divided rate
            // is scaled to a percentage, e.g. 0.1 becomes 10.
            if (_item != null) {
                return _item.calcCustomDiscountRate();
            } else {
                return OrderItemCalculator.calculatePrice(_sku, _priceFinder, _promoAction, _invoiceRabat).DiscountRateDivided.multiply(100);
            }
        }

        /**
         * Rows without an item run the full price calculation on every call, and the result is not
         * cached.
         */
        public SfaDecimal getBasePricePerBasicUnit() {
            if (_item != null) {
                return _item.getBasePricePerBasicUnit();
            } else {
                return OrderItemCalculator.calculatePrice(_sku, _priceFinder, _promoAction, _invoiceRabat).PricePerBasicUnitWithoutDiscount;
            }
        }

        /**
         * For rows without an item, this is the discounted unit price, the same value getView
         * shows in the info line.
         */
        public SfaDecimal getPricePerBasicUnit() {
            if (_item != null) {
                return _item.getPricePerBasicUnit();
            } else {
                return OrderItemCalculator.calculatePrice(_sku, _priceFinder, _promoAction, _invoiceRabat).PricePerBasicUnitWithDiscount;
            }
        }

        //endregion

    }
}

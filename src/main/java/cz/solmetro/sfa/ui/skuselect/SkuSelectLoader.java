package cz.solmetro.sfa.ui.skuselect;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.SkuSelectSkuListData;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerPriceFinderData;
import cz.solmetro.sfa.entities.ISkuSelectable;
import cz.solmetro.sfa.entities.ISkuSelectableItem;
import cz.solmetro.sfa.entities.NumericRange;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.SkuCategory;
import cz.solmetro.sfa.entities.SkuSelectConfig;
import cz.solmetro.sfa.entities.SkuType;
import cz.solmetro.sfa.filters.SkuCategoryFilter;
import cz.solmetro.sfa.filters.SkuSelectCustomFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Loader, ktery nacte produkty pro zadanou kategorii
 *
 * @param <ENTITY> entita, pro kterou se produkty nacitaji
 * @param <ITEM> polozka vybraneho produktu
 */
public class SkuSelectLoader<ENTITY extends ISkuSelectable<ITEM>, ITEM extends ISkuSelectableItem> extends AsyncTaskLoader<List<SkuSelectListAdapter.AdapterItem<ITEM>>> {

    /**
     * Source of the paging and display options for the SKU query; never replaced after
     * construction.
     */
    private final SkuSelectConfig _config;
    private ENTITY _entity;
    private SkuSelectCustomFilter _filter;
    private List<SkuSelectListAdapter.AdapterItem<ITEM>> _data;

    public SkuSelectLoader(Context context, SkuSelectConfig config, SkuSelectCustomFilter filter, ENTITY entity) {
        super(context);
        _config = config;
        _filter = filter;
        _entity = entity;
    }

    @Override
    public List<SkuSelectListAdapter.AdapterItem<ITEM>> loadInBackground() {
        // Ask the database only for SKUs that match the entity and the custom filter. The price
        // range is checked later, because the customer's final price is only known per SKU.
        List<SkuSelectSkuListData> skus = SkuSelectSkuListData.getByFilter(_config, _entity, _filter);
        List<SkuSelectListAdapter.AdapterItem<ITEM>> result = new ArrayList<>(skus.size());
        // Read once per load so every row in this result uses the same promo setting.
        boolean usePromo = Setting.getPromoModulEnabled();

        //pokud je filtrovano podle price range, dohledam si cenovy rozsah
        SfaDecimal minPrice = null;
        SfaDecimal maxPrice = null;
        // A price range id replaces both bounds with the stored range values. Without it both stay
        // null and no price check applies.
        if (_filter.basicUnitPriceRangeId != null) {
            NumericRange pricingGroupRange = SfaApp.getInstance().getDao(NumericRange.class).load(_filter.basicUnitPriceRangeId);
            minPrice = pricingGroupRange.getMinValue();
            maxPrice = pricingGroupRange.getMaxValue();
        }

        try {
            Customer customer = _entity.getCustomer();
            UUID distributorId = _entity.getDistributorId();
            SfaDate date = _entity.getPriceDecisiveDate();

            //ziskam slevu, ktera se vztahuje na celou fakturu
            SfaDecimal totalDiscount = customer.getInvoiceRabat();

            for (SkuSelectSkuListData skuData : skus) {
                List<ITEM> items = _entity.getItemsBySkuId(skuData.skuId);

                //vytvorim novou polozku pro zobrazeni v adapteru
                SkuSelectListAdapter.AdapterItem<ITEM> item = new SkuSelectListAdapter.AdapterItem<>(skuData, items);

                CustomerPriceFinderData priceFinderData = customer.getPriceData(date, distributorId, skuData.skuId, skuData.skuBasicUnitId, skuData.pricePerBasicUnit);
                item.setPrices(priceFinderData);
                item.setInvoiceRabat(totalDiscount, usePromo);

                //pokud se ma filtrovat podle rozsahu cen
                if ((minPrice == null || !minPrice.moreThan(item.getPricePerBasicUnit()))
                        && (maxPrice == null || !maxPrice.lessThan(item.getPricePerBasicUnit()))) {
                    // Reached only when the customer price lies within the bounds. A
                    // price equal to the minimum or the maximum is included; a null bound leaves
                    // that side open.
                    result.add(item);
                }
            }
        } catch (Exception e) {
            LogMessage.logException(e);
            // After logging, the whole load fails unchecked, so no partial SKU list is ever
            // delivered.
            throw new RuntimeException(e);
        }

        //pokud se maji ve vysledku zobrazit kategorie
        if (_filter.categoryMode) {
            //nactu si vsechny kategorie pro zobrazeni
            SkuCategoryFilter categoryFilter = new SkuCategoryFilter();
            categoryFilter.state = EntityState.Active;
            categoryFilter.exceptTypeId = SkuType.CompetitionTypeUid;
            categoryFilter.parentId = _filter.categoryUid;
            // With no category selected, the list starts from the root categories.
            if (_filter.categoryUid == null) {
                categoryFilter.isRoot = true;
            }
            categoryFilter.sorting = SkuCategoryFilter.getSortByPositionNameDesc();

            List<SkuCategory> filterNonEmptyCategories = SfaApp.getInstance().getDao(SkuCategory.class).getByFilter(categoryFilter);
            for (SkuCategory category : filterNonEmptyCategories) {
                // The static counter is set back to zero before each isEmpty call, so each
                // category check starts fresh.
                SkuCategory.iteration = 0;
                // Each category goes in at index 0. This reverses the order the query returned and
                // puts every category ahead of all SKU rows.
                if (!category.isEmpty(_config, _entity, _filter)) {
                    //pridam kategorii na zacatek
                    result.add(0, new SkuSelectListAdapter.AdapterItem<ITEM>(category.getId()));
                }
            }
        }

        return result;
    }


    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<SkuSelectListAdapter.AdapterItem<ITEM>> data) {
        // A result that arrives after reset is dropped and not cached.
        if (isReset()) {
            // An async query came in while the loader is reset
            return;
        }
        // Cached so onStartLoading can hand it back without loading again.
        _data = data;

        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (_data != null) {
            deliverResult(_data);
        }
        // Reload only when the content changed or nothing is cached. Cached data has already been
        // sent above.
        if (takeContentChanged() || _data == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the loaded data.
        if (_data != null) {
            _data = null;
        }
    }

    public SkuSelectCustomFilter getFilter() {
        return _filter;
    }
}

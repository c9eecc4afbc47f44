/*
 * Resolves the price, discount and catalogue numbers that apply to one customer, and optionally
 * one distributor, on one date, per SKU and package unit. On the first getPrice call, initPrices
 * walks the customer's valid catalogues and then the distributor's, filling a map from SKU id to
 * unit id to CustomerPriceFinderData in which a lower priority number wins. Both getPrice
 * overloads look up that map and, on a miss, recurse into the unit's default sub-unit up to a
 * shared depth counter, then cache a default entry. All lookups run under one lock object because
 * the map, the unit cache and the counter are shared mutable state.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.EntityUtils;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SkuPackageUnitFilter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/// <summary>
/// Cena pro zakaznika vztahujici se k datu.
/// </summary>
public class CustomerPriceFinder {

    /// <summary>
    /// Razeni katalogu od nejvyssiho cisla priority k nejnizsimu.
    /// </summary>
    private static final Comparator<SkuCatalogue> positionComparator_FromHighPriorityNumberToLow = new Comparator<SkuCatalogue>() {
        @Override
        public int compare(SkuCatalogue first, SkuCatalogue second) {
            // Arguments are swapped so higher priority numbers sort first; for example, priorities
            // 1 and 5 order as 5 then 1.
            return Integer.compare(second.getPriority(), first.getPriority());
        }
    };

	/**
	 * Caps how many default sub-unit steps one lookup may take, so a unit chain that never ends or
	 * loops back still stops.
	 */
	private static int MAX_ITERATIONS = 9;
	/**
	 * Depth of the current sub-unit recursion, shared by both getPrice overloads and reset to zero
	 * as each level finishes, so it counts only within one call chain under the lock.
	 */
	private int iteration;
    private final UUID _customerId;
    private final UUID _distributorId;
    private final SfaDate _date;
    /**
     * Maps SKU id to package-unit id to price data. It stays null until the first getPrice call
     * builds it and later grows with default entries.
     */
    private HashMap<UUID, HashMap<UUID, CustomerPriceFinderData>> _pricesData;

    /**
     * Package units by id, loaded once by the second getPrice overload so it can follow default
     * sub-unit ids without holding a unit object.
     */
    private Map<UUID, SkuPackageUnit> skuPackageUnitCache;
    /**
     * Guards the price map, the unit cache and the iteration counter. Java monitors are reentrant,
     * so the recursive getPrice calls can take this lock again.
     */
    private final Object lock;

    /**
     * Only stores the inputs; no catalogue is read until a price is requested.
     */
    public CustomerPriceFinder(UUID customerId, UUID distributorId, SfaDate date) {
        iteration = 0;
        _customerId = customerId;
        _distributorId = distributorId;
        _date = date;
        lock = new Object();
    }

    /// <summary>
    /// Najde cenu dle zakaznika.
    /// </summary>
    public CustomerPriceFinderData getPrice(Sku sku, SkuPackageUnit unit) {
        // The lazy build, the recursive lookup and the default caching all mutate shared fields,
        // so they run together under the lock.
        synchronized (lock) {
            if (_pricesData == null) //Vygenerovat jenom tehdy, potrebuji-li se pouzit data, ne predem.
            {
                initPrices();
            }

            CustomerPriceFinderData data = null;
            if (_pricesData.get(sku.getId()) != null) {
                // A SKU that has catalogue prices but none for this unit leaves data null and
                // falls through to the sub-unit search.
                data = _pricesData.get(sku.getId()).get(EntityUtils.getNullableId(unit));
            }

            //Spravna hodnota nebyla nalezena => pouzit defaultni nizsi jednotku.
            if (data == null && unit != null && iteration < MAX_ITERATIONS) {
                // Example: a missing carton price recurses with the carton's default sub-unit;
                // after nine levels the search stops and the default below is used.
                iteration++;
                // Rekurzivni hledani
                data = getPrice(sku, unit.getDefaultSubUnit());
            }

            //Vynulovani poctu iteraci.
            iteration = 0;

            //Nepodarilo se dohledat, nastavena defaultni cena.
            if (data == null) {
                // The default is built from the SKU alone and is cached under the null unit key of
                // that SKU, not under the requested unit.
                data = new CustomerPriceFinderData(sku);
                if (_pricesData.containsKey(sku.getId()) == false) {
                    _pricesData.put(sku.getId(), new HashMap<UUID, CustomerPriceFinderData>());
                }
                _pricesData.get(sku.getId()).put(null, data);
            }

            return data;
        }
    }

    /// <summary>
    /// Najde cenu dle zakaznika.
    /// </summary>
    public CustomerPriceFinderData getPrice(UUID skuId, UUID unitId, SfaDecimal defaultPrice) {
        synchronized (lock) {
            if (_pricesData == null) //Vygenerovat jenom tehdy, potrebuji-li se pouzit data, ne predem.
            {
                initPrices();
            }

            CustomerPriceFinderData data = null;

            if (_pricesData.get(skuId) != null) {
                data = _pricesData.get(skuId).get(unitId);
            }

            if (skuPackageUnitCache == null) {
                // Loads every unit that a new, unconfigured SkuPackageUnitFilter returns through
                // the app's DAO; this runs once per finder instance.
                List<SkuPackageUnit> skuPacakgeUnits = SfaApp.getInstance().getDao(SkuPackageUnit.class).getByFilter(new SkuPackageUnitFilter());
                skuPackageUnitCache = new HashMap<UUID, SkuPackageUnit>(skuPacakgeUnits.size());

                for (SkuPackageUnit skuPackageUnit : skuPacakgeUnits) {
                    skuPackageUnitCache.put(skuPackageUnit.getId(), skuPackageUnit);
                }
            }

            // An id with no cached unit ends the recursion and leads to the default entry.
            SkuPackageUnit skuPackageUnit = skuPackageUnitCache.get(unitId);

            //Spravna hodnota nebyla nalezena => pouzit defaultni nizsi jednotku.
            if (data == null && skuPackageUnit != null && iteration < MAX_ITERATIONS) {
                // Example: unit A has no price and its sub-unit B has none either, and B's
                // sub-unit id is not cached. The call for B caches a default with defaultPrice
                // under B's id, and the call for A returns that entry without caching anything
                // under A.
                iteration++;
                // Rekurzivni hledani
                data = getPrice(skuId, skuPackageUnit.getDefaultSubUnitUid(), defaultPrice);
            }

            //Vynulovani poctu iteraci.
            iteration = 0;

            //Nepodarilo se dohledat, nastavena defaultni cena.
            if (data == null) {
                // Uses the caller's defaultPrice with null and empty values for the remaining
                // fields. Unlike the other overload, this caches under the requested unit id, so a
                // repeat call returns it directly.
                data = new CustomerPriceFinderData(skuId, defaultPrice, null, "", "");
                if (_pricesData.containsKey(skuId) == false) {
                    _pricesData.put(skuId, new HashMap<UUID, CustomerPriceFinderData>());
                }
                _pricesData.get(skuId).put(unitId, data);
            }

            return data;
        }
    }

    /// <summary>
    /// Zjisti ceny skladajici se z katalogu platnych pro zakaznika.
    /// </summary>
    private void initPrices() {
        // Runs only while the map is null, so catalogues are read once per finder. Customer
        // catalogues are applied before distributor ones, and the distributor tie rules depend on
        // that order.
        _pricesData = new HashMap<UUID, HashMap<UUID, CustomerPriceFinderData>>();

        // V platnych katalozich zakaznika nastavit ceny pro SKU a jednotku.
        for (SkuCatalogue skuCatalogue : new ValidCustomerSkuCatalogues(_customerId, _date)) {
            // A lower priority number wins throughout: an existing value is replaced when the new
            // catalogue's number is smaller.
            int priority = skuCatalogue.getPriority();
            for (SkuCatalogueItem catalogueItem : new ValidSkuCatalogueItems(skuCatalogue.getId(), _date)) {
                //SKU.
                if (_pricesData.get(catalogueItem.getSkuUid()) == null) {
                    _pricesData.put(catalogueItem.getSkuUid(), new HashMap<UUID, CustomerPriceFinderData>());
                }

                //Jednotka.
                CustomerPriceFinderData customerPriceFinderData = _pricesData.get(catalogueItem.getSkuUid()).get(catalogueItem.getUnitId());
                if (customerPriceFinderData == null) {
                    // Prvni zaznam pro SKU a jednotku.
                    CustomerPriceFinderData newData = new CustomerPriceFinderData(
                            catalogueItem.getSkuUid(),
                            catalogueItem.getPricePerUnit(),
                            catalogueItem.getDiscountRate(),
                            catalogueItem.getCustomNumber(),
                            ""
                    );
                    // Records this catalogue's priority and the customer source on the new entry,
                    // so later items for the same SKU and unit are compared against it.
                    newData.setCatalogPriority(priority);
                    newData.setCatalogSource(CustomerPriceFinderData.Source.CUSTOMER_SCOPE);
                    _pricesData.get(catalogueItem.getSkuUid()).put(catalogueItem.getUnitId(), newData);
                } else {
                    // The stored price is replaced when this catalog has a lower priority number,
                    // when no price is stored yet, or at the same priority when this item's price
                    // is lower. Example: stored priority 2 price 100, item priority 2 price 90 gives 90.
                    if (priority < customerPriceFinderData.getPricePriority() || customerPriceFinderData.getPricePerUnit() == null
                            || priority == customerPriceFinderData.getPricePriority() && catalogueItem.getPricePerUnit() != null && catalogueItem.getPricePerUnit().lessThan(customerPriceFinderData.getPricePerUnit())) {
                        customerPriceFinderData.setPricePerBasicUnitIfNotNull(catalogueItem.getPricePerUnit(), CustomerPriceFinderData.Source.CUSTOMER_SCOPE, priority);
                    }
                    // Discount follows the same rule as price: a smaller priority number, no
                    // stored discount, or the same priority with a smaller rate.
                    if (priority < customerPriceFinderData.getDiscountPriority() || customerPriceFinderData.getDiscountRate() == null
                            || priority == customerPriceFinderData.getDiscountPriority() && catalogueItem.getDiscountRate() != null && catalogueItem.getDiscountRate().lessThan(customerPriceFinderData.getDiscountRate())) {
                        customerPriceFinderData.setDiscountRateIfNotNull(catalogueItem.getDiscountRate(), CustomerPriceFinderData.Source.CUSTOMER_SCOPE, priority);
                    }
                    // The customer number has no tie-break, so at equal priority the first
                    // non-empty number found is kept.
                    if (priority < customerPriceFinderData.getCustomerNumberPriority() || TextUtils.isEmpty(customerPriceFinderData.getCustomerNumber())) {
                        customerPriceFinderData.setCustomerNumberIfNotNull(catalogueItem.getCustomNumber(), CustomerPriceFinderData.Source.CUSTOMER_SCOPE, priority);
                    }
                }
            }
        }

        // Without a distributor id, only customer catalogue prices are used.
        if (_distributorId != null) {
            // Obdobny algoritmus pro katalogy distributora; pri stejne priorite ma distributor prednost pred zakaznikem.
            for (SkuCatalogue skuCatalogue : new ValidDistributorSkuCatalogues(_distributorId, _date)) {
                int priority = skuCatalogue.getPriority();
                for (SkuCatalogueItem catalogueItem : new ValidSkuCatalogueItems(skuCatalogue.getId(), _date)) {
                    //SKU.
                    if (_pricesData.get(catalogueItem.getSkuUid()) == null) {
                        _pricesData.put(catalogueItem.getSkuUid(), new HashMap<UUID, CustomerPriceFinderData>());
                    }

                    //Jednotka.
                    CustomerPriceFinderData customerPriceFinderData = _pricesData.get(catalogueItem.getSkuUid()).get(catalogueItem.getUnitId());
                    // A new entry here passes the item's number as the fifth constructor argument,
                    // where the customer branch passes it as the fourth, so it is kept as the
                    // distributor number.
                    if (customerPriceFinderData == null) {
                        // Prvni zaznam pro SKU a jednotku.
                        CustomerPriceFinderData newData = new CustomerPriceFinderData(
                                catalogueItem.getSkuUid(),
                                catalogueItem.getPricePerUnit(),
                                catalogueItem.getDiscountRate(),
                                "",
                                catalogueItem.getCustomNumber()
                        );
                        newData.setCatalogPriority(priority);
                        newData.setCatalogSource(CustomerPriceFinderData.Source.DISTRIBUTOR);
                        _pricesData.get(catalogueItem.getSkuUid()).put(catalogueItem.getUnitId(), newData);
                    } else {
                        // Example: a customer catalogue of priority 3 stored price 80. A
                        // distributor catalogue of priority 3 with price 95 replaces it because
                        // the stored source is the customer. A later distributor catalogue of
                        // priority 3 with price 90 then wins only through the lower-price clause.
                        if (priority < customerPriceFinderData.getPricePriority() || customerPriceFinderData.getPricePerUnit() == null
                                || priority == customerPriceFinderData.getPricePriority()
                                && customerPriceFinderData.getPriceSource() == CustomerPriceFinderData.Source.CUSTOMER_SCOPE
                                || priority == customerPriceFinderData.getPricePriority() && catalogueItem.getPricePerUnit() != null
                                && catalogueItem.getPricePerUnit().lessThan(customerPriceFinderData.getPricePerUnit())) {
                            customerPriceFinderData.setPricePerBasicUnitIfNotNull(catalogueItem.getPricePerUnit(), CustomerPriceFinderData.Source.DISTRIBUTOR, priority);
                        }

                        // Discount uses the same three-way rule as the distributor price. Each
                        // field is decided on its own, so the price and discount of one entry can
                        // come from different catalogues.
                        if (priority < customerPriceFinderData.getDiscountPriority() || customerPriceFinderData.getDiscountRate() == null
                                || priority == customerPriceFinderData.getDiscountPriority()
                                && customerPriceFinderData.getDiscountSource() == CustomerPriceFinderData.Source.CUSTOMER_SCOPE
                                || priority == customerPriceFinderData.getDiscountPriority() && catalogueItem.getDiscountRate() != null
                                && catalogueItem.getDiscountRate().lessThan(customerPriceFinderData.getDiscountRate())) {
                            customerPriceFinderData.setDiscountRateIfNotNull(catalogueItem.getDiscountRate(), CustomerPriceFinderData.Source.DISTRIBUTOR, priority);
                        }

                        // The distributor number is tracked apart from the customer number and,
                        // like it, is replaced only by a smaller priority number or when empty.
                        if (priority < customerPriceFinderData.getDistributorNumberPriority() || TextUtils.isEmpty(customerPriceFinderData.getDistributorNumber()) == true) {
                            customerPriceFinderData.setDistributorNumberIfNotNull(catalogueItem.getCustomNumber(), CustomerPriceFinderData.Source.DISTRIBUTOR, priority);
                        }
                    }
                }


            }
        }
    }

}

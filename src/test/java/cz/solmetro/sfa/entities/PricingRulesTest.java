/*
 * The static helpers here save catalogue data as rows, and OrderTest and SkuSelectTest import them
 * too. unit links a unit to its sub-unit, and sku sets the basic price and unit. catalogue can tie
 * a catalogue to a customer through a scope row, and price saves a catalogue item through its DAO.
 * The tests then read prices back through CustomerPriceFinder and OrderItemCalculator.
 */
package cz.solmetro.sfa.entities;

import static cz.solmetro.sfa.entities.CustomerFilterTest.customer;
import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Price rules on saved rows: the customer's catalogues by priority, the cheaper price at the
 * same priority, the distributor's catalogue winning a tie, the step to the sub-unit, and the item
 * price with promo and invoice discounts.
 */
@RunWith(RobolectricTestRunner.class)
public class PricingRulesTest {
    /**
     * Computed once for the class. Every catalogue item is valid from the day before this, so it
     * is in force when looked up for TODAY.
     */
    private static final SfaDate TODAY = SfaDate.getToday();

    static SfaDecimal d(String value) {
        return new SfaDecimal(value);
    }

    /**
     * A null subUnit drops the DefaultSubUnitId key from the JSON, which makes a basic unit.
     */
    public static SkuPackageUnit unit(String name, SkuPackageUnit subUnit) throws Exception {
        return row(SkuPackageUnit.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", name).put("State", "A")
                .put("DefaultSubUnitId", subUnit == null ? null : subUnit.getId()).toString());
    }

    /**
     * Every SKU gets 21 percent VAT and a name built from its price, so SKUs with different prices
     * get different names.
     */
    public static Sku sku(String price, SkuPackageUnit basicUnit, boolean direct, UUID categoryId) throws Exception {
        return row(Sku.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Oil " + price).put("State", "A")
                .put("PricePerBasicUnit", price).put("VatRate", "21").put("CitCategory", "").put("BasicUnitId", basicUnit.getId())
                .put("IsForDirectOrder", direct).put("CategoryId", categoryId).toString());
    }

    /**
     * A catalogue of the customer (its scope holds the customer), or of the distributor.
     */
    public static SkuCatalogue catalogue(int priority, Customer customer, UUID distributorId) throws Exception {
        SkuCatalogue catalogue = row(SkuCatalogue.class, new JSONObject().put("Id", UUID.randomUUID()).put("Priority", priority)
                .put("State", "A").put("DistributorId", distributorId).toString());
        // Without a customer no scope row is saved, so the catalogue belongs to no customer, as
        // the carton price below shows.
        if (customer != null)
            row(CustomerScopeDefinition.class, new JSONObject().put("Id", UUID.randomUUID()).put("OwnerId", catalogue.getId())
                    .put("OwnerType", "SFA;SkuCatalogue").put("CustomerId", customer.getId()).toString());
        return catalogue;
    }

    /**
     * A null price or discount is passed on as null, not zero; any other text becomes an
     * SfaDecimal.
     */
    public static void price(SkuCatalogue catalogue, Sku sku, SkuPackageUnit unit, String price, String discount, String number) {
        SkuCatalogueItem item = new SkuCatalogueItem();
        item.updateProperties(sku.getId(), catalogue.getId(), price == null ? null : d(price), unit.getId(), number, true, 0,
                TODAY.addDays(-1), null, EntityState.Active, discount == null ? null : d(discount));
        SfaApp.getInstance().getDao(SkuCatalogueItem.class).save(item);
    }

    @Test
    public void customerPricesByPriorityThenCheaperPriceAndTheDistributorWinsATie() throws Exception {
        SkuPackageUnit piece = unit("pc", null);
        Sku sku = sku("100", piece, true, null);
        Customer customer = customer("Alfa", null, 'A', null, "1");
        UUID distributor = UUID.randomUUID();
        // Priority 1 holds 95 with 5 percent and 97 with 3 percent, while priority 2 holds a
        // cheaper 80 that must lose.
        price(catalogue(1, customer, null), sku, piece, "95", "5", "C1");
        price(catalogue(2, customer, null), sku, piece, "80", "20", "C2");
        price(catalogue(1, customer, null), sku, piece, "97", "3", "");
        SkuPackageUnit carton = unit("box", piece);
        // This carton price belongs to no customer and is for another unit, so it plays no part in
        // the piece lookup.
        price(catalogue(1, null, null), sku, carton, "10", null, "");

        CustomerPriceFinderData data = new CustomerPriceFinder(customer.getId(), null, TODAY).getPrice(sku, piece);
        // The expected result from the priority 1 catalogues is price 95, discount rate 3 and
        // number C1, marked as coming from the customer's scope.
        assertEquals(d("95"), data.getPricePerUnit());
        assertEquals(d("3"), data.getDiscountRate());
        assertEquals("C1", data.getCustomerNumber());
        assertEquals(CustomerPriceFinderData.Source.CUSTOMER_SCOPE, data.getPriceSource());

        SkuCatalogue ofDistributor = catalogue(1, null, distributor);
        price(ofDistributor, sku, piece, "110", null, "D1");
        price(catalogue(3, null, distributor), sku, piece, "50", "50", "D3");
        // With the distributor given, its priority 1 catalogue at 110 wins over the customer's
        // priority 1 prices. Its priority 3 price of 50 is passed over.
        data = new CustomerPriceFinder(customer.getId(), distributor, TODAY).getPrice(sku, piece);
        assertEquals(d("110"), data.getPricePerUnit());
        assertEquals(CustomerPriceFinderData.Source.DISTRIBUTOR, data.getPriceSource());
        assertEquals("D1", data.getDistributorNumber());
        // A second, cheaper price in the same distributor catalogue replaces 110 with 105.
        price(ofDistributor, sku, piece, "105", null, "");
        assertEquals(d("105"), new CustomerPriceFinder(customer.getId(), distributor, TODAY).getPrice(sku, piece).getPricePerUnit());
    }

    @Test
    public void aUnitWithoutPriceStepsToItsSubUnitElseTheSkuPrice() throws Exception {
        SkuPackageUnit piece = unit("pc", null);
        SkuPackageUnit pack = unit("pack", piece);
        SkuPackageUnit carton = unit("box", pack);
        Sku sku = sku("100", piece, true, null);
        Customer customer = customer("Alfa", null, 'A', null, "1");
        price(catalogue(1, customer, null), sku, piece, "90", null, "");

        CustomerPriceFinder finder = new CustomerPriceFinder(customer.getId(), null, TODAY);
        // Neither carton nor pack has a price, so the lookup steps from carton to pack to piece
        // and finds 90. The id-based call, given 1 as its last argument, finds the same.
        assertEquals(d("90"), finder.getPrice(sku, carton).getPricePerUnit());
        assertEquals(d("90"), finder.getPrice(sku.getId(), carton.getId(), d("1")).getPricePerUnit());
        Sku other = sku("70", piece, true, null);
        // An SKU with no catalogue price falls back to its own price of 70, marked DEFAULT.
        CustomerPriceFinderData fallback = finder.getPrice(other, carton);
        assertEquals(d("70"), fallback.getPricePerUnit());
        assertEquals(CustomerPriceFinderData.Source.DEFAULT, fallback.getPriceSource());
        // For an unknown SKU and no unit, the decimal passed last comes back as the price.
        assertEquals(d("12"), finder.getPrice(UUID.randomUUID(), null, d("12")).getPricePerUnit());
    }

    @Test
    public void itemPriceFoldsInvoiceCustomerAndPromoDiscounts() throws Exception {
        SkuPackageUnit piece = unit("pc", null);
        SkuCategory oils = row(SkuCategory.class, "{Id:'" + UUID.randomUUID() + "',Name:'Oils',State:'A',HierarchyIndex:4,HierarchyPath:'/4/'}");
        SkuCategory motor = row(SkuCategory.class, "{Id:'" + UUID.randomUUID() + "',Name:'Motor',State:'A',HierarchyIndex:7,HierarchyPath:'/4/7/'}");
        Sku sku = sku("100", piece, true, motor.getId());
        // A customer price with no price and a 10 percent discount.
        CustomerPriceFinderData customerPrice = new CustomerPriceFinderData(sku.getId(), null, d("10"), "", "");

        // The SKU's 100 less the 5 percent invoice discount is 95. The 10 percent becomes 0.1, and
        // 95 × 0.9 = 85.5.
        OrderItemCalculator.OrderItemCalculatorData data = OrderItemCalculator.calculatePrice(sku, customerPrice, null, d("5"));
        assertEquals(d("95"), data.PricePerBasicUnitWithoutDiscount);
        assertEquals(d("0.1"), data.DiscountRateDivided);
        assertEquals(d("85.5"), data.PricePerBasicUnitWithDiscount);

        PromoAction promo = promo(true, false);
        // The promo row names the parent category Oils, while the SKU sits in Motor below it at
        // "/4/7/".
        promoSku(promo, null, oils.getId(), "10", null, false);
        // This promo takes the SKU's basic 100 instead of 90 and skips the invoice discount. The
        // promo's and the customer's 10 percent combine to 1 − 0.9 × 0.9 = 0.19, so 100 × 0.81 =
        // 81.
        data = OrderItemCalculator.calculatePrice(sku, new CustomerPriceFinderData(sku.getId(), d("90"), d("10"), "", ""), promo, d("5"));
        assertEquals(d("100"), data.PricePerBasicUnitWithoutDiscount);
        assertEquals(d("0.19"), data.DiscountRateDivided);
        assertEquals(d("81"), data.PricePerBasicUnitWithDiscount);

        PromoAction actionPrice = promo(false, true);
        promoSku(actionPrice, sku.getId(), null, null, "80", null);
        // The SKU's action price of 80 with the 5 percent invoice discount gives 80 × 0.95 = 76. A
        // promo with no SKU rows finds nothing.
        assertEquals(d("76"), OrderItemCalculator.calculatePrice(sku, null, actionPrice, d("5")).PricePerBasicUnitWithDiscount);
        assertNull(promo(false, true).getBySku(sku));

        // Once this setting row is saved and no invoice discount is given, the action price of 80
        // stays and the discount rate is ZERO.
        row(SettingCore.class, "{Id:'" + UUID.randomUUID() + "',Code:'PromoModulEnabled',Value:'true'}");
        data = OrderItemCalculator.calculatePrice(sku, null, actionPrice, null);
        assertEquals(d("80"), data.PricePerBasicUnitWithDiscount);
        assertEquals(SfaDecimal.ZERO, data.DiscountRateDivided);
    }

    static PromoAction promo(boolean useSkuBasicPrice, boolean useInvoiceRabat) throws Exception {
        return row(PromoAction.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Promo").put("State", "A")
                .put("UseSkuBasicPrice", useSkuBasicPrice).put("UseCustomerInvoiceRabat", useInvoiceRabat).toString());
    }

    /**
     * Pass either skuId or categoryId. A null argument drops its key from the row's JSON.
     */
    static void promoSku(PromoAction promo, UUID skuId, UUID categoryId, String discount, String actionPrice, Boolean useInvoiceRabat) throws Exception {
        row(PromoActionSku.class, new JSONObject().put("Id", UUID.randomUUID()).put("PromoActionId", promo.getId()).put("SkuId", skuId)
                .put("SkuCategoryId", categoryId).put("DiscountRate", discount).put("ActionPrice", actionPrice)
                .put("UseCustomerInvoiceRabat", useInvoiceRabat).put("State", "A").toString());
    }
}

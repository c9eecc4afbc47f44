/*
 * Contract for an object that holds SKU line items of type ITEM and is linked to a customer, an
 * activity and a distributor id. It exposes totals with and without VAT and a date that decides
 * prices. Implementations add and change items by SKU, amount and package, look items up by SKU
 * with or without a promo action, and recalculate items after amounts change.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public interface ISkuSelectable<ITEM extends ISkuSelectableItem> {
	public UUID getId();

	public UUID getTypeUid();

	public UUID getDistributorId();

	public Customer getCustomer();

	public ActivitySfa getActivity();

	public UUID getActivityUid();

	public List<ITEM> getItems();

	public int getTotalUniqueSku();

	public SkuPackageUnit getMinUnit();

	public SfaDecimal getTotalPriceWithVat();

	public SfaDecimal getTotalPriceWithoutVat();
	
	public SfaDate getPriceDecisiveDate() throws Exception;

    public boolean canEditPrice();

    public void updateActiveItems();

    public void recalcItems();

    public void onItemAmountChanged();

    SkuPackageUnit getDefaultUnit();

    ITEM addItem(UUID skuId, SfaDecimal amount, SkuPackage skuPackage, PromoAction promoAction);

    ITEM getItemBySkuId(UUID skuUid, PromoAction promoAction);

    List<ITEM> getItemsBySkuId(UUID skuUid);

    void changeItem(UUID skuId, SfaDecimal amount, SkuPackage skuPackage, boolean showToast) throws SQLException;

}

package cz.solmetro.sfa.entities;

/**
 * A SKU row of a promo action with its row in the action's instance (null while not checked).
 */
public class PromoActionSkuPair
{
	private final PromoActionSku promoActionSku;
	private final PromoActionInstanceSku promoActionInstanceSku;

	public PromoActionSkuPair(PromoActionSku promoActionSku, PromoActionInstanceSku promoActionInstanceSku)
	{
		this.promoActionSku = promoActionSku;
		this.promoActionInstanceSku = promoActionInstanceSku;
	}

	public PromoActionSku getPromoActionSku() { return promoActionSku; }
	public PromoActionInstanceSku getPromoActionInstanceSku() { return promoActionInstanceSku; }

	/**
	 * Only a row of a SKU can be checked in the store, not a row of a whole category.
	 */
	public boolean isCheckable()
	{
		return promoActionSku.getSkuId() != null;
	}
}

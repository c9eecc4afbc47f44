package cz.solmetro.sfa.entities;

/**
 * A promo action with its instance in an activity (null while not checked there).
 */
public class PromoActionTuple
{
	private final PromoAction promoAction;
	private final PromoActionInstance promoActionInstance;

	public PromoActionTuple(PromoAction promoAction, PromoActionInstance promoActionInstance)
	{
		this.promoAction = promoAction;
		this.promoActionInstance = promoActionInstance;
	}

	public PromoAction getPromoAction() { return promoAction; }
	public PromoActionInstance getPromoActionInstance() { return promoActionInstance; }

	/**
	 * The action can be checked when it has a SKU row to check.
	 */
	public boolean canBeCheck()
	{
		for (PromoActionSku sku : promoAction.getPromoActionSkus(PromoActionSku.class))
			if (new PromoActionSkuPair(sku, null).isCheckable())
				return true;
		return false;
	}
}

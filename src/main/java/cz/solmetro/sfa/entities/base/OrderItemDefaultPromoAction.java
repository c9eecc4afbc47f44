package cz.solmetro.sfa.entities.base;

/**
 * Which promo action a new order item gets: none, or the one giving the best price.
 */
public enum OrderItemDefaultPromoAction {
	NONE,
	BEST_PRICE
}

package cz.solmetro.sfa.ai;

import cz.solmetro.sfa.entities.Sku;

/**
 * A SKU's price as read from a shelf price tag.
 */
public class PriceTag {
    private final Sku sku;
    private final Double price;

    public PriceTag(Sku sku, Double price) {
        this.sku = sku;
        this.price = price;
    }

    public Sku getSku() {
        return sku;
    }

    public Double getPrice() {
        return price;
    }
}

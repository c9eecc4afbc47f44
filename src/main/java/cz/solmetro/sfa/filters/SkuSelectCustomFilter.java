package cz.solmetro.sfa.filters;

import java.io.Serializable;
import java.util.UUID;

/**
 * What the SKU selection lists: the SKUs of a category (in category mode only those directly in
 * it, with its sub-categories listed first; else all under it), within a price range.
 */
public class SkuSelectCustomFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	public UUID categoryUid;
	public boolean categoryMode;
	public UUID basicUnitPriceRangeId;
}

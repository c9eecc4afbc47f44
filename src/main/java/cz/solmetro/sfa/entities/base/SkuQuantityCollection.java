package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.entities.SkuPackageUnit;

import java.util.LinkedHashMap;

/**
 * Quantities of a SKU by unit, in the order they were added; adding a unit again adds to it.
 */
public class SkuQuantityCollection extends LinkedHashMap<SkuPackageUnit, SfaDecimal>
{
	private static final long serialVersionUID = 1L;

	public void add(SkuPackageUnit unit, SfaDecimal quantity)
	{
		SfaDecimal current = get(unit);
		put(unit, current == null ? quantity : current.add(quantity));
	}
}

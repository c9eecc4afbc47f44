package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.EntityCollection;

import java.util.List;
import java.util.UUID;

/**
 * The SKUs of one store check.
 */
public class ActivitySkuCollection extends EntityCollection<ActivitySku>
{
	private static final long serialVersionUID = 1L;

	public ActivitySkuCollection(List<ActivitySku> items) { super(items); }

	public int getSize() { return size(); }

	/** The SKU's row, null when the store check does not list it. */
	public ActivitySku getBySkuId(UUID skuId)
	{
		for (ActivitySku sku : this)
			if (sku.getSkuId().equals(skuId))
				return sku;
		return null;
	}
}

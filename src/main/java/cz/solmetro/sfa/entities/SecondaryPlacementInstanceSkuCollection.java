package cz.solmetro.sfa.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The SKU rows of a new check, one for each item of the placement.
 */
public class SecondaryPlacementInstanceSkuCollection extends ArrayList<SecondaryPlacementInstanceSku>
{
	private static final long serialVersionUID = 1L;

	public SecondaryPlacementInstanceSkuCollection(SecondaryPlacementInstance instance, List<SecondaryPlacementItem> items)
	{
		for (SecondaryPlacementItem item : items)
			add(new SecondaryPlacementInstanceSku(instance, item));
	}
}

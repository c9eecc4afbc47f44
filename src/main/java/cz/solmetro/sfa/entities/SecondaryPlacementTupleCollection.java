/*
 * Pairs each placement of the activity and display type with the activity's instance for it,
 * matched by placement id.
 */
package cz.solmetro.sfa.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The activity's secondary placements of the display type, each with its check in the activity.
 */
public class SecondaryPlacementTupleCollection extends ArrayList<SecondaryPlacementTuple>
{
	private static final long serialVersionUID = 1L;

	public SecondaryPlacementTupleCollection(ActivitySfa activity, DisplayItemsType displayItems)
	{
		// Keyed by placement id: a placement with no instance gets null, and of two instances for
		// one placement the later one is kept.
		Map<UUID, SecondaryPlacementInstance> instances = new HashMap<>();
		for (SecondaryPlacementInstance instance : activity.getSecondaryPlacementInstances())
			instances.put(instance.getSecondaryPlacementId(), instance);
		for (SecondaryPlacement placement : activity.getSecondaryPlacements(displayItems))
			add(new SecondaryPlacementTuple(placement, instances.get(placement.getId()), activity));
	}
}

package cz.solmetro.sfa.entities;

/**
 * A secondary placement with its check in an activity (null while not checked there).
 */
public class SecondaryPlacementTuple
{
	private final SecondaryPlacement secondaryPlacement;
	private final SecondaryPlacementInstance secondaryPlacementInstance;
	private final ActivitySfa activity;

	public SecondaryPlacementTuple(SecondaryPlacement secondaryPlacement, SecondaryPlacementInstance secondaryPlacementInstance, ActivitySfa activity)
	{
		this.secondaryPlacement = secondaryPlacement;
		this.secondaryPlacementInstance = secondaryPlacementInstance;
		this.activity = activity;
	}

	public SecondaryPlacement getSecondaryPlacement() { return secondaryPlacement; }
	public SecondaryPlacementInstance getSecondaryPlacementInstance() { return secondaryPlacementInstance; }

	/**
	 * The placement's check is still due in the activity.
	 */
	public boolean canBeCheck()
	{
		return secondaryPlacement.canBeChecked(activity);
	}
}

package cz.solmetro.sfa.ui.secondaryplacement;

import cz.solmetro.sfa.entities.DisplayItemsType;

/**
 * The settings of a secondary placements step.
 */
public interface SecondaryPlacementStepArgumentsData
{
    /** Which placements the step shows. */
    DisplayItemsType displayItems() throws Exception;
}

package cz.solmetro.sfa.ui.secondaryplacement;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.ScenarioStep;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The settings read from the arguments of the scenario step of the id ("DisplayItems"); the
 * current placements when the step sets nothing.
 */
public final class StandardSecondaryPlacementStepArgumentsData implements SecondaryPlacementStepArgumentsData
{
    private final Value<UUID> stepId;

    public StandardSecondaryPlacementStepArgumentsData(Value<UUID> stepId)
    {
        this.stepId = stepId;
    }

    @Override
    public DisplayItemsType displayItems() throws Exception
    {
        ScenarioStep step = SfaApp.getInstance().getDao(ScenarioStep.class).load(stepId.value());
        String arguments = step == null ? null : step.getArguments();
        DisplayItemsType type = arguments == null ? null : JsonUtility.GetEnum(new JSONObject(arguments), "DisplayItems", true, DisplayItemsType.class);
        return type == null ? DisplayItemsType.CURRENT : type;
    }
}

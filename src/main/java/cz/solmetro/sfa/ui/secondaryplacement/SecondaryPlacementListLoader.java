/*
 * Background loader that turns an activity id into a SecondaryPlacementTupleCollection wrapped in
 * an EntityResult. The activity's concrete class picks the DAO, and the display setting is passed
 * to the collection unchanged. Any exception is logged and turned into an error result with a
 * generic message, so callers inspect the result type instead of catching.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.content.Context;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.DisplayItemsType;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementTupleCollection;

import java.util.UUID;

/**
 * Loads the secondary placements of the activity of the id with their checks; loads again when a
 * placement or a check is saved.
 */
public class SecondaryPlacementListLoader extends AsyncTaskLoaderBase<EntityResult<SecondaryPlacementTupleCollection>>
{
    /**
     * The concrete activity class selects the DAO that loads the activity on each run.
     */
    private final Class<? extends ActivitySfa> type;
    private final UUID activityId;
    private final DisplayItemsType displayItems;

    public SecondaryPlacementListLoader(Context context, Class<? extends ActivitySfa> type, UUID activityId, DisplayItemsType displayItems)
    {
        super(context);
        this.type = type;
        this.activityId = activityId;
        this.displayItems = displayItems;
        // The tuples depend on both placements and their instances, so changes to either class
        // should trigger a new load.
        setObservedClasses(SecondaryPlacement.class, SecondaryPlacementInstance.class);
    }

    @Override
    public EntityResult<SecondaryPlacementTupleCollection> loadInBackground()
    {
        try
        {
            // This runs on the loader's background thread, so the DAO load and collection building
            // stay off the UI thread.
            ActivitySfa activity = SfaApp.getInstance().getDao(type).load(activityId);
            return new EntityResult.Builder<SecondaryPlacementTupleCollection>(getContext())
                .setEntity(new SecondaryPlacementTupleCollection(activity, displayItems)).build();
        }
        catch (Exception e)
        {
            // The exception is logged here because the error result carries only the unknown_error
            // text, not the exception.
            LogMessage.logException(e);
            return new EntityResult.Builder<SecondaryPlacementTupleCollection>(getContext()).setResultType(Result.ResultType.ERROR)
                .setDescription(R.string.unknown_error).build();
        }
    }
}

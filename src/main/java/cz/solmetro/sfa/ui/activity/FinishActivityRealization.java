package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.ActivitySfa;

import java.util.UUID;

/**
 * Finishes the realization of the activity with the id, against the day info of its realization
 * date. The parameter is not used.
 */
public final class FinishActivityRealization implements Procedure<Object> {
    private final UUID activityId;

    public FinishActivityRealization(UUID activityId) {
        this.activityId = activityId;
    }

    @Override
    public void execute(Object parameter) throws Exception {
        ActivitySfa activity = SfaApp.getInstance().getDao(ActivitySfa.class).load(activityId);
        if (activity == null) {
            throw new IllegalStateException("Activity " + activityId + " not found");
        }
        activity.finishRealization(UserDayInfoProxy.getOrCreate(activity.getRealizationDate()));
    }
}

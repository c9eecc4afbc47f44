/*
 * Finishes realizing an activity on a background thread and reports each step to the screen as an
 * ActivityApproach. finishActivityRealization starts a task. The task first publishes a
 * progress-start approach, then runs the FinishActivityRealization procedure off the main thread,
 * and finally publishes one of two approaches. On success it ends the progress and finishes the
 * activity. On error it ends the progress and reports an unknown error. The Factory passes the
 * application and activity id into the constructor whenever a ViewModelProvider asks for the
 * model.
 */
package cz.solmetro.sfa.ui.common;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.activity.FinishActivityRealization;

import java.util.UUID;

public final class RealizationActivityViewModel extends AndroidViewModel {

    /**
     * The constructor does not check this id for null. It is passed unchanged to every task.
     */
    private final UUID activityId;
    private final MutableLiveData<ActivityApproach> approach;

    public RealizationActivityViewModel(Application application, UUID activityId) {
        super(application);

        this.activityId = activityId;

        approach = new MutableLiveData<>();
    }

    public LiveData<ActivityApproach> approach() {
        return approach;
    }

    /**
     * Each call starts a new task, and calls are not merged, so two calls run the procedure twice.
     */
    public void finishActivityRealization() {
        new FinishRealizationActivityTask(this, activityId).execute();
    }

    public static final class Factory implements ViewModelProvider.Factory {

        private final Application application;
        private final UUID activityId;

        public Factory(Application application, UUID activityId) {
            this.application = application;
            this.activityId = activityId;
        }

        /**
         * The requested modelClass is ignored and this view model is always returned, so the cast
         * holds only when this class is the one requested.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new RealizationActivityViewModel(application, activityId);
        }
    }

    /**
     * The constructor builds all three approaches on the calling thread, so the background step
     * only has to pick one.
     */
    @SuppressLint("StaticFieldLeak")
    private static final class FinishRealizationActivityTask extends AsyncTask<Void, Void,
            ActivityApproach> {

        private final RealizationActivityViewModel model;

        private final Procedure<Object> procedure;
        private final ActivityApproach start;
        private final ActivityApproach success;
        private final ActivityApproach error;

        private FinishRealizationActivityTask(RealizationActivityViewModel model, UUID activityId) {
            this.model = model;

            procedure = new FinishActivityRealization(activityId);

            // One blocking UI instance is shared by the start approach and by both finishing
            // approaches, so the progress that is started is the same one that is later ended.
            ProgressBlockingUI blockingUI = new ProgressBlockingUI(model.getApplication(),
                    R.string.finish_visit);
            start = new StartProgress(blockingUI);
            success = new MultiActivityApproach(new FinishProgress(blockingUI),
                    new FinishActivity());
            error = new MultiActivityApproach(new FinishProgress(blockingUI), new UnknownError());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread, where setValue is allowed. Observers therefore
            // see the start approach before the procedure begins.
            model.approach.setValue(start);
        }

        @Override
        protected ActivityApproach doInBackground(Void... voids) {
            try {
                // The procedure gets a fresh placeholder Object as its argument. Any exception it
                // throws, checked or unchecked, leads to the logged error approach.
                procedure.execute(new Object());
                return success;
            } catch (Exception e) {
                LogMessage.logException(e);
                return error;
            }
        }

        @Override
        protected void onPostExecute(@NonNull ActivityApproach approach) {
            super.onPostExecute(approach);

            // setValue delivers the outcome at once to active observers. The null that follows
            // means an observer that subscribes later receives null instead of the outcome again,
            // so observers must accept null.
            model.approach.setValue(approach);
            model.approach.setValue(null);
        }
    }
}

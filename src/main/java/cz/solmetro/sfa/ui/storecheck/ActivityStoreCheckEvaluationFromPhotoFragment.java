/*
 * Non-cancelable progress dialog that runs one recognizer request on its own thread and reports
 * back to the hosting activity. newInstance stores the title, store check id and blob ids as
 * string arguments. onCreate starts a worker that loads the blobs, serializes them with the app's
 * JSON transformers into a query, and posts the parsed answer or the thrown exception to the main
 * thread. deliver dismisses the dialog and calls the activity's Listener if the activity
 * implements it; otherwise the outcome is dropped.
 */
package cz.solmetro.sfa.ui.storecheck;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.UrlBuilder;
import cz.solmetro.amber.sync.server.utils.ReconnectionCounterProvider;
import cz.solmetro.sfa.R;

import flexjson.JSONSerializer;
import flexjson.transformer.Transformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Progress dialog that sends the photos of a store check to the recognizer (the sync server's custom
 * request "StoreCheckEvaluationFromPhoto") and hands its answer, or the failure, to the Listener.
 */
public class ActivityStoreCheckEvaluationFromPhotoFragment extends DialogFragment {

    /**
     * Public because the same index names the custom request on the server through
     * UrlBuilder.setIndex.
     */
    public static final String REQUEST_INDEX = "StoreCheckEvaluationFromPhoto";
    private static final String ARG_TITLE = "title";
    private static final String ARG_STORE_CHECK_ID = "storeCheckId";
    private static final String ARG_BLOB_IDS = "blobIds";
    /**
     * Used for both the connect and the read timeout, 120000 ms (2 minutes) each, so a request can
     * take longer than 2 minutes in total.
     */
    private static final int TIMEOUT_MS = 120_000;

    /**
     * The hosting activity implements this. onFailure receives the exception caught on the worker
     * thread.
     */
    public interface Listener {
        /**
         * timeElapsed is the client-side wall time in ms, covering blob loading, serialization and
         * the network round trip.
         */
        void onSuccess(ActivityStoreCheckEvaluationFromPhotoFragment dialogFragment, ActivityStoreCheckEvaluationFromPhotoResult result, long timeElapsed);

        void onFailure(ActivityStoreCheckEvaluationFromPhotoFragment dialogFragment, Object result);
    }

    /**
     * Set once in onCreate. It stops a second onCreate on the same instance from starting another
     * request.
     */
    private Thread _thread;

    /**
     * Every photo must have an id, and storeCheckId must not be null, since both are turned into
     * strings here.
     */
    public static ActivityStoreCheckEvaluationFromPhotoFragment newInstance(String title, UUID storeCheckId, List<Blob> photos) {
        ArrayList<String> ids = new ArrayList<>();
        for (Blob blob : photos)
            ids.add(blob.getId().toString());
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_STORE_CHECK_ID, storeCheckId.toString());
        args.putStringArrayList(ARG_BLOB_IDS, ids);
        ActivityStoreCheckEvaluationFromPhotoFragment fragment = new ActivityStoreCheckEvaluationFromPhotoFragment();
        fragment.setArguments(args);
        // The user cannot dismiss the dialog while the request runs; only deliver closes it.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // A null title falls back to the default evaluation title.
        String title = getArguments().getString(ARG_TITLE);
        dialog.setTitle(title != null ? title : getString(R.string.store_check_evaluation_title));
        dialog.setMessage(getString(R.string.store_check_evaluation_progress));
        // Indeterminate because the request reports no progress.
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (_thread != null)
            return;
        // The application context is used for the network service because the worker may outlive
        // the activity.
        Context context = requireContext().getApplicationContext();
        // A main-looper handler makes deliver run on the UI thread, where dismissing and calling
        // the listener are allowed.
        Handler handler = new Handler(Looper.getMainLooper());
        _thread = new Thread(() -> {
            long start = System.currentTimeMillis();
            Object answer;
            try {
                // Exceptions become the answer object, so failures reach onFailure instead of
                // ending the thread; Errors are not caught.
                answer = evaluate(context);
            } catch (Exception e) {
                answer = e;
            }
            // Measured on the worker; for example, a start at 1000 and an end at 4500 give 3500
            // ms.
            long elapsed = System.currentTimeMillis() - start;
            // A single-assignment copy is needed for the lambda, because answer is assigned on two
            // paths.
            Object result = answer;
            handler.post(() -> deliver(result, elapsed));
        }, "StoreCheckEvaluation");
        _thread.start();
    }

    /**
     * Runs on the worker thread, reading the fragment's arguments and the DAO from there.
     */
    private ActivityStoreCheckEvaluationFromPhotoResult evaluate(Context context) throws Exception {
        List<ActivityStoreCheckImageInfo> images = new ArrayList<>();
        // Each stored id is parsed back to a UUID and wrapped in image info, keeping the order of
        // the photos passed in.
        for (String id : getArguments().getStringArrayList(ARG_BLOB_IDS))
            images.add(new ActivityStoreCheckImageInfo(Application.getInstance().getDao(Blob.class).load(UUID.fromString(id))));
        // Leaves out the class property flexjson writes by default, then registers each
        // application transformer for its type.
        JSONSerializer serializer = new JSONSerializer().exclude("*.class");
        for (Map.Entry<Class<?>, Transformer> entry : Application.getInstance().getJsonTransformers().entrySet())
            serializer.transform(entry.getValue(), entry.getKey());
        // The query is an object with StoreCheckId as UUID text and Images as the serialized
        // array, for example {"StoreCheckId":"…","Images":[…]}.
        String query = "{\"StoreCheckId\":\"" + getArguments().getString(ARG_STORE_CHECK_ID) + "\",\"Images\":"
                + serializer.serialize(images) + "}";

        // Each request builds its own service with the stored username and password.
        RemoteServerService rss = new RemoteServerService(context, new ReconnectionCounterProvider(), null, SfaPreferences.getUsername(), SfaPreferences.getPassword());
        rss.setConnectionTimeout(TIMEOUT_MS);
        rss.setReadTimeout(TIMEOUT_MS);
        // The answer is parsed right away. A missing State throws JSONException, which turns the
        // call into a failure.
        return new ActivityStoreCheckEvaluationFromPhotoResult(rss.customRequest(
                new UrlBuilder("CustomRequest", DbAdapter.getInstance().getCurrent()).setIndex(REQUEST_INDEX).build(), query, null));
    }

    private void deliver(Object result, long elapsed) {
        // The host is looked up before dismissing; if it is not a Listener, the dialog still
        // closes and the outcome is dropped.
        Listener listener = getActivity() instanceof Listener ? (Listener) getActivity() : null;
        // isAdded skips dismissing a fragment already removed. dismissAllowingStateLoss allows the
        // result to arrive after the state has been saved.
        if (isAdded())
            dismissAllowingStateLoss();
        if (listener == null)
            return;
        // Any other object here is the exception caught on the worker.
        if (result instanceof ActivityStoreCheckEvaluationFromPhotoResult)
            listener.onSuccess(this, (ActivityStoreCheckEvaluationFromPhotoResult) result, elapsed);
        else
            listener.onFailure(this, result);
    }
}

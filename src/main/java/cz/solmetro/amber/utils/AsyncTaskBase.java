package cz.solmetro.amber.utils;

import android.os.AsyncTask;

/**
 * An AsyncTask that reports its results to a listener under the identificator the caller gave it.
 */
public abstract class AsyncTaskBase<Params, Progress, TResult> extends AsyncTask<Params, Progress, TResult> {
    private IAsyncTaskListener listener;
    private String identificator;

    public void setListener(IAsyncTaskListener listener) {
        this.listener = listener;
    }

    public void setIdentificator(String identificator) {
        this.identificator = identificator;
    }

    protected void callListener(Result result) {
        ResultCollection results = new ResultCollection();
        results.add(result);
        if (listener != null) {
            listener.onTaskFinished(identificator, results);
        }
    }
}

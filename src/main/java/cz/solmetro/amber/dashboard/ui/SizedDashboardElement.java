package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dashboard part that takes weight() of the 12 columns of a row.
 */
public interface SizedDashboardElement {

    void load() throws Exception;

    View view(Context context, ViewGroup parent) throws Exception;

    int weight() throws Exception;
}

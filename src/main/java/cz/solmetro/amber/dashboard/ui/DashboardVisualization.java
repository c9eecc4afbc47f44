package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The content of a dashboard item. load() runs before view(); height is in pixels.
 */
public interface DashboardVisualization {

    void load() throws Exception;

    View view(Context context, ViewGroup parent) throws Exception;

    int height(Context context) throws Exception;
}

/*
 * Chooses a visualization implementation by comparing the given id with known constants. Only the
 * cartesian chart id is recognised, and the chosen implementation receives every later call.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Text;

import java.util.UUID;

/**
 * The visualization that the id of a tblDashboardItemVisualization row stands for. An unknown id
 * fails on load.
 */
public final class VisualizationById implements DashboardVisualization {

    /**
     * Must equal the id stored in the matching tblDashboardItemVisualization row.
     */
    public static final UUID CARTESIAN_CHART = UUID.fromString("607025e8-e4ae-4bf5-a8f3-bea3d6c6021c");

    private final UUID id;
    private final DashboardVisualization origin;

    public VisualizationById(final UUID id, final String caption, final Text stmt, final Text configuration) {
        this.id = id;
        // An unknown id is kept as a null origin, so construction never throws; load reports the
        // problem instead.
        this.origin = CARTESIAN_CHART.equals(id) ? new CartesianChartVisualization(caption, stmt, configuration) : null;
    }

    @Override
    public void load() throws Exception {
        if (this.origin == null) throw new IllegalArgumentException("Unknown dashboard visualization: " + this.id);
        this.origin.load();
    }

    @Override
    public View view(final Context context, final ViewGroup parent) throws Exception {
        // Expects a successful load first, as the interface's order requires; for an unknown id
        // the origin is null.
        return this.origin.view(context, parent);
    }

    @Override
    public int height(final Context context) throws Exception {
        return this.origin.height(context);
    }
}

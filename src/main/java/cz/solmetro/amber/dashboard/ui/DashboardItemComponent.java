/*
 * Renders one dashboard item from the dashboard_item layout, putting the caption in its caption
 * view and the visualization's view in its content group. load passes straight to the
 * visualization, and view asks the visualization for both its view and its pixel height. weight
 * picks the large-layout or small-layout column count from a boolean resource.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dashboard.R;

/**
 * One item of a dashboard: an optional caption above its visualization, which keeps the
 * visualization's height.
 */
public final class DashboardItemComponent implements SizedDashboardElement {

    private final String caption;
    private final boolean showCaption;
    private final int smColumns;
    private final int lgColumns;
    private final DashboardVisualization visualization;

    public DashboardItemComponent(final String caption, final boolean showCaption, final int smColumns, final int lgColumns, final DashboardVisualization visualization) {
        this.caption = caption;
        this.showCaption = showCaption;
        this.smColumns = smColumns;
        this.lgColumns = lgColumns;
        this.visualization = visualization;
    }

    @Override
    public void load() throws Exception {
        this.visualization.load();
    }

    @Override
    public View view(final Context context, final ViewGroup parent) throws Exception {
        // Inflated against the parent for layout parameters but not attached; the caller adds the
        // returned view itself.
        final ViewGroup rendered = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dashboard_item, parent, false);
        final TextView caption = rendered.findViewById(R.id.caption);
        final ViewGroup content = rendered.findViewById(R.id.content);
        caption.setVisibility(this.showCaption ? View.VISIBLE : View.GONE);
        caption.setText(this.caption);
        // The visualization fills the content group's width, and its height is fixed to the pixels
        // the visualization reports.
        content.addView(this.visualization.view(context, content), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.visualization.height(context)));
        return rendered;
    }

    @Override
    public int weight() throws Exception {
        // Read from the application's resources on every call, so it follows the current
        // configuration's large_layout value.
        return Application.getInstance().getResources().getBoolean(R.bool.large_layout) ? this.lgColumns : this.smColumns;
    }
}

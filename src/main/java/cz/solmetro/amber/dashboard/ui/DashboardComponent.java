/*
 * Loads and lays out one dashboard. load() queries the active items owned by the dashboard id in
 * position order and wraps each in a DashboardItemComponent. Each item's visualization gets the
 * row's data and configuration statements, with placeholders substituted, and each item is loaded
 * at once. view() inflates the component layout, shows or hides the caption, and packs the loaded
 * items into horizontal rows on a 12-column grid using each item's weight. weight() reports this
 * component's own column width for the current layout size.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.R;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.text.MultiReplaced;
import cz.solmetro.amber.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class DashboardComponent implements SizedDashboardElement {

    private final UUID dashboardId;
    private final String caption;
    private final boolean showCaption;
    /**
     * Column widths out of 12 for small and large layouts; weight() chooses between them.
     */
    private final int smColumns;
    private final int lgColumns;
    private final Text source;
    /**
     * Filled by load() and read by view(); if load() has not run, view() shows the no-records
     * text.
     */
    private final List<SizedDashboardElement> items;

    public DashboardComponent(final UUID dashboardId, final String caption, final boolean showCaption, final int smColumns, final int lgColumns, final Text source) {
        this.dashboardId = dashboardId;
        this.caption = caption;
        this.showCaption = showCaption;
        this.smColumns = smColumns;
        this.lgColumns = lgColumns;
        this.source = source;
        this.items = new ArrayList<>();
    }

    @Override
    public void load() throws Exception {
        // Clearing first keeps a repeated load() from duplicating items.
        this.items.clear();
        // Each item must have a data source, a visualization and a style to appear, while the
        // configuration source comes from a LEFT JOIN and may be NULL. Widths default to 12, a
        // full row, when the style leaves them NULL. Ties in position are ordered by id, so the
        // order is stable.
        final String query = "SELECT" + '\n' +
                "    I.id AS id," + '\n' +
                "    DS.caption AS caption," + '\n' +
                "    I.visualization_id AS visualization_id," + '\n' +
                "    DS.values_select_stmt AS stmt," + '\n' +
                "    DC.values_select_stmt AS configuration," + '\n' +
                "    S.show_caption AS show_caption," + '\n' +
                "    COALESCE(S.width_on_sm, 12) AS width_on_sm," + '\n' +
                "    COALESCE(S.width_on_lg, 12) AS width_on_lg" + '\n' +
                "FROM" + '\n' +
                "    tblDashboardItem I" + '\n' +
                "    JOIN tblDashboardDataSource DS ON DS.id = I.data_source_id" + '\n' +
                "    JOIN tblDashboardItemVisualization IV ON IV.id = I.visualization_id" + '\n' +
                "    JOIN tblDashboardStyle S ON S.id = I.style_id" + '\n' +
                "    LEFT JOIN tblDashboardDataSource DC ON DC.id = I.configuration_id" + '\n' +
                "WHERE" + '\n' +
                "    I.owner_dashboard_id = '" + this.dashboardId + "'" + '\n' +
                "    AND I.state = 'A'" + '\n' +
                "ORDER BY" + '\n' +
                "    I.position," + '\n' +
                "    I.id";
        try (Cursor cursor = DbAdapter.getInstance().getDb().getCursor(query, StatementBuilder.StatementType.SELECT)) {
            cursor.moveToPosition(-1);
            // The replacements are rebuilt for each row, so language, user, date and time are read
            // per item. The patterns use regular-expression syntax. The lookahead keeps
            // @CurrentDate from matching the start of @CurrentDateTime. The optional quotes around
            // @CurrentUser are consumed, so '@CurrentUser' becomes one quoted id. @Collation{name}
            // becomes name COLLATE LOCALIZED.
            while (cursor.moveToNext()) {
                // Placeholders substituted in both the data and the configuration statements
                final String[][] replacements = new String[][] {
                        new String[] {"@LanguageCode", '\'' + Locale.getDefault().getLanguage() + '\''},
                        new String[] {"'?@CurrentUser'?", '\'' + User.getCurrentId().toString() + '\''},
                        new String[] {"@CurrentDate(?!Time)", SfaDate.getToday().toString()},
                        new String[] {"@CurrentDateTime", DatabaseUtils.convertDate(new Date())},
                        new String[] {"@Collation\\{([^}]*)\\}", "$1 COLLATE LOCALIZED"},
                        new String[] {"@Source", '(' + this.source.asString() + ')'}
                };
                // The row's caption serves both the item frame and its visualization. A NULL
                // configuration falls back to a statement that selects only ChartType Line. A
                // malformed visualization_id makes UUID.fromString throw and ends the load.
                DashboardItemComponent element = new DashboardItemComponent(
                    cursor.getString(cursor.getColumnIndex("caption")),
                    cursor.getInt(cursor.getColumnIndex("show_caption")) == 1,
                    cursor.getInt(cursor.getColumnIndex("width_on_sm")),
                    cursor.getInt(cursor.getColumnIndex("width_on_lg")),
                    new VisualizationById(
                        UUID.fromString(cursor.getString(cursor.getColumnIndex("visualization_id"))),
                        cursor.getString(cursor.getColumnIndex("caption")),
                        new MultiReplaced(
                            cursor.getString(cursor.getColumnIndex("stmt")),
                            replacements
                        ),
                        new MultiReplaced(
                                cursor.isNull(cursor.getColumnIndex("configuration")) ? "SELECT \'Line\' AS ChartType" : cursor.getString(cursor.getColumnIndex("configuration")),
                                replacements
                        )
                    )
                );
                // Loading inside the loop means all item queries run during load(), and view()
                // only builds views. An exception from any item stops the load, while items added
                // before it are kept.
                element.load();
                this.items.add(element);
            }
            // An empty dashboard is logged as an error; view() then shows the no-records text.
            if (this.items.size() == 0) LogMessage.logError("There are no items for specified dashboard: dashboard id = '" + this.dashboardId + '\'');
        }
    }

    @Override
    public View view(final Context context, final ViewGroup parent) throws Exception {
        final ViewGroup rendered = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dashboard_component, parent, false);
        final TextView caption = rendered.findViewById(R.id.caption);
        final ViewGroup dashboards = rendered.findViewById(R.id.dashboards);
        caption.setVisibility(this.showCaption ? View.VISIBLE : View.GONE);
        caption.setText(this.caption);
        if (this.items.size() == 0) {
            final TextView empty = new TextView(context);
            empty.setGravity(Gravity.CENTER_HORIZONTAL);
            empty.setText(R.string.no_records_found);
            dashboards.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            LinearLayout inner = this.innerLayout(context);
            dashboards.addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Rows are packed greedily on 12 columns. columns sums the weights in the current row,
            // and an item that would push the sum past 12 starts a new row. For weights 6, 4 and
            // 4, the sums run 6, 10, 14, so the third item opens a second row with columns reset
            // to 4.
            int columns = 0;
            for (final SizedDashboardElement element : this.items) {
                final int weight = element.weight();
                columns = columns + weight;
                if (columns > 12) {
                    columns = weight;
                    inner = this.innerLayout(context);
                    dashboards.addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // Width 0 with the weight as layout weight divides each row in proportion to the
                // weights. No weight sum is set, so a row holding weights 6 and 4 still fills the
                // whole width, at 60% and 40%.
                inner.addView(element.view(context, inner), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            }
        }
        return rendered;
    }

    @Override
    public int weight() throws Exception {
        // Uses the application resources rather than a passed context: lgColumns when the
        // large_layout boolean is true, otherwise smColumns.
        return Application.getInstance().getResources().getBoolean(R.bool.large_layout) ? this.lgColumns : this.smColumns;
    }

    /**
     * Each row is a horizontal LinearLayout with the dashboard divider drawn only between its
     * children.
     */
    private LinearLayout innerLayout(final Context context) {
        final LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        inner.setDividerDrawable(context.getDrawable(R.drawable.dashboard_item_divider));
        return inner;
    }
}

/*
 * Shows the dashboards of one location inside a progress wrapper. Content queries and loads them,
 * and Rows lays out their views. Content.load reads the location's active dashboards together with
 * their styles in position order, builds a DashboardComponent for each with the source text, and
 * loads it. It then publishes the whole list in one assignment. Rows.update rebuilds the layout
 * from that list, packing dashboards left to right into horizontal rows whose weights add up to at
 * most 12.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.value.Cached;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The active dashboards of a location, loaded off the main thread and laid out in rows of 12
 * columns by their widths. The source statement reaches each dashboard's items as @Source.
 */
public final class DashboardControl extends ControlWrap {

    public DashboardControl(final Value<Context> context, final Value<Bag> bag, final UUID locationId, final Text source) {
        // Wraps a fixed id as a value so both public constructors share one path.
        this(context, bag, () -> locationId, source);
    }

    public DashboardControl(final Value<Context> context, final Value<Bag> bag, final Value<UUID> locationId, final Text source) {
        // Content is obtained through a BagItem under the fixed key "DashboardControl.content",
        // with a factory that builds it from the location and source.
        this(context, bag, new BagItem<>(bag, () -> "DashboardControl.content", Content.class, () -> new Content(locationId, source)));
    }

    private DashboardControl(final Value<Context> context, final Value<Bag> bag, final Value<Content> content) {
        // The same Content value goes to ProgressControl and to Rows, so the list that load fills
        // is the one update lays out.
        super(new ProgressControl(context, bag, () -> "DashboardControl", content, new Rows(context, content)));
    }

    private static final class Content implements ControlContent {

        private final Value<UUID> locationId;
        private final Text source;
        /**
         * Volatile because loading and layout run on different threads. load builds a new list and
         * swaps it in whole, so update never sees a half-filled list.
         */
        private volatile List<DashboardComponent> dashboards = new ArrayList<>();

        private Content(final Value<UUID> locationId, final Text source) {
            this.locationId = locationId;
            this.source = source;
        }

        @Override
        public void load() throws Exception {
            final List<DashboardComponent> dashboards = new ArrayList<>();
            // The style join is inner, so a dashboard whose style_id matches no tblDashboardStyle
            // row is left out. A missing width becomes 12, a full row.
            try (Cursor cursor = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(
                    "SELECT D.id, D.caption, S.show_caption, COALESCE(S.width_on_sm, 12), COALESCE(S.width_on_lg, 12)"
                    + " FROM tblDashboard D JOIN tblDashboardStyle S ON S.id = D.style_id"
                    + " WHERE D.location_id = ? AND D.state = 'A' ORDER BY D.position, D.id",
                    new String[] {this.locationId.value().toString()})) {
                // rawQuery's cursor starts before the first row, so moveToNext reaches every row,
                // the first one included.
                while (cursor.moveToNext()) {
                    // Column 2 is show_caption stored as an integer, and only 1 counts as shown.
                    final DashboardComponent dashboard = new DashboardComponent(UUID.fromString(cursor.getString(0)), cursor.getString(1), cursor.getInt(2) == 1, cursor.getInt(3), cursor.getInt(4), this.source);
                    // Each dashboard loads its own items inside this load. An exception from any
                    // one leaves the loop before the assignment below, so the previous list stays
                    // in place.
                    dashboard.load();
                    dashboards.add(dashboard);
                }
            }
            this.dashboards = dashboards;
        }

        @Override
        public void clear() {
            // Empties the list; a later update lays out nothing until the next load.
            this.dashboards = new ArrayList<>();
        }
    }

    private static final class Rows implements Control {

        private final Value<Context> context;
        private final Value<Content> content;
        private final Value<LinearLayout> view;

        private Rows(final Value<Context> context, final Value<Content> content) {
            this.context = context;
            this.content = content;
            // Cached so every update reuses one vertical container instead of creating a new view.
            this.view = new Cached<>(() -> {
                final LinearLayout view = new LinearLayout(context.value());
                view.setOrientation(LinearLayout.VERTICAL);
                return view;
            });
        }

        @Override
        public void init() {
        }

        @Override
        public View view() throws Exception {
            return this.view.value();
        }

        @Override
        public void update() throws Exception {
            final Context context = this.context.value();
            final LinearLayout view = this.view.value();
            // Starts over on each update and discards the rows built before.
            view.removeAllViews();
            LinearLayout row = null;
            int columns = 0;
            for (final DashboardComponent dashboard : this.content.value().dashboards) {
                final int weight = dashboard.weight();
                columns += weight;
                // Opens a row for the first dashboard and whenever adding this one would pass 12
                // columns. For widths 6, 6, 8, 12: the two 6s share a row (12); 8 makes 20, so it
                // starts row two; 12 makes 20 again and starts row three.
                if (row == null || columns > 12) {
                    // The new row already holds this dashboard's weight.
                    columns = weight;
                    row = new LinearLayout(context);
                    view.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // A zero width with a weight shares the row's space in proportion to the weights.
                // A row holding only one dashboard of 8 therefore stretches it across the full
                // width, because LinearLayout divides by the sum of the weights present.
                row.addView(dashboard.view(context, row), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
            }
        }

        @Override
        public void clear() {
        }
    }
}

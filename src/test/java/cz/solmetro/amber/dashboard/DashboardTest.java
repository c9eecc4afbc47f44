/*
 * Runs under Robolectric. setUp saves a user, a location coded A_CustomerDetail, a dashboard with
 * a style and the cartesian visualization. Each test then adds one item through item, whose data
 * source holds an SQL statement, and calls show, which hosts a CustomerDashboard fragment and
 * renders it. item must run before show, because the fragment reads the saved rows when it is
 * built. chart and loading walk the rendered view tree recursively, and points flattens a series
 * into comparable text.
 */
package cz.solmetro.amber.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.AreaAttributes;
import cz.solmetro.amber.chart.definition.BarAttributes;
import cz.solmetro.amber.chart.definition.CartesianAttributes;
import cz.solmetro.amber.chart.definition.CartesianChart;
import cz.solmetro.amber.chart.factory.CartesianChartView;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.entities.Dashboard;
import cz.solmetro.amber.dashboard.entities.DashboardDataSource;
import cz.solmetro.amber.dashboard.entities.DashboardItem;
import cz.solmetro.amber.dashboard.entities.DashboardItemVisualization;
import cz.solmetro.amber.dashboard.entities.DashboardLocation;
import cz.solmetro.amber.dashboard.entities.DashboardStyle;
import cz.solmetro.amber.dashboard.ui.DashboardControl;
import cz.solmetro.amber.dashboard.ui.DashboardLocationIdByCode;
import cz.solmetro.amber.dashboard.ui.VisualizationById;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.sfa.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dashboard at the location A_CustomerDetail, its item SQL run with the placeholders replaced
 * and its chart drawn from the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Static because the static nested CustomerDashboard needs it in its source query; it also
     * tags the rows the chart must keep.
     */
    private static final UUID CUSTOMER = UUID.randomUUID();
    private AppCompatActivity activity;
    /**
     * Shared by setUp and item, so every item hangs off the one dashboard and style saved in
     * setUp.
     */
    private final UUID dashboard = UUID.randomUUID();
    private final UUID style = UUID.randomUUID();

    @Before
    public void setUp() throws Exception {
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The preference username equals the saved user's LoginName, which replacesThePlaceholders
        // relies on to find that user's row through @CurrentUser.
        SfaPreferences.setUsername("anna");
        save(new User(), "{Id:'%s',LoginName:'anna',Name:'Anna',State:'A'}", UUID.randomUUID());
        final UUID location = UUID.randomUUID();
        save(new DashboardLocation(), "{Id:'%s',Code:'A_CustomerDetail',State:'A'}", location);
        save(new Dashboard(), "{Id:'%s',LocationId:'%s',StyleId:'%s',Position:1,State:'A'}", this.dashboard, location, this.style);
        save(new DashboardStyle(), "{Id:'%s',ShowCaption:true,WidthOnSm:null,WidthOnLg:6}", this.style);
        // Saved under the CARTESIAN_CHART id so that every item's VisualizationId points at an
        // existing visualization.
        save(new DashboardItemVisualization(), "{Id:'%s',Name:'Cartesian'}", VisualizationById.CARTESIAN_CHART);
    }

    @Test
    public void showsTheChartOfTheCustomersRows() throws Exception {
        DbAdapter.getInstance().getDb().getWritableDatabase().execSQL("CREATE TABLE TestSales (customer_id TEXT, product TEXT, month TEXT, amount REAL)");
        // The last row belongs to another customer and carries 100; it must not reach the chart.
        // For the customer, Oil in month 02 has 12 and 3, which GROUP BY sums to 15.
        for (final Object[] row : new Object[][] {{CUSTOMER, "Oil", "01", 10}, {CUSTOMER, "Oil", "02", 12}, {CUSTOMER, "Oil", "02", 3},
                {CUSTOMER, "Filters", "01", 4}, {CUSTOMER, "Filters", "02", 6}, {UUID.randomUUID(), "Oil", "01", 100}}) {
            DbAdapter.getInstance().getDb().getWritableDatabase().execSQL("INSERT INTO TestSales VALUES (?, ?, ?, ?)", new Object[] {row[0].toString(), row[1], row[2], row[3]});
        }
        // SeriesType is 'Bar' only for Oil, so Filters gets NULL and must come out as a different
        // series kind.
        item("SELECT product AS SeriesId, 'Sales ' || product AS SeriesName, CASE product WHEN 'Oil' THEN 'Bar' END AS SeriesType, '#FF0000' AS SeriesColor,"
                + " month AS CategoryId, 'M' || month AS CategoryName, SUM(amount) AS Value FROM TestSales WHERE customer_id IN (SELECT id FROM @Source)"
                + " GROUP BY product, month ORDER BY month");

        final List<? extends CartesianAttributes<?>> series = chart(show()).getChart().getAttributes();
        assertEquals(2, series.size());
        for (final CartesianAttributes<?> s : series) {
            // Telling the two series apart by class also checks that SeriesType decided each
            // series' kind.
            final boolean oil = s instanceof BarAttributes;
            assertEquals(oil ? "Sales Oil" : "Sales Filters", s.getLegendTitle());
            // Each point reads CategoryId, CategoryName and Value, e.g. month 01 of Oil gives "01
            // M01 10.0".
            assertEquals(oil ? "[01 M01 10.0, 02 M02 15.0]" : "[01 M01 4.0, 02 M02 6.0]", points(s));
        }
    }

    @Test
    public void replacesThePlaceholders() throws Exception {
        // '@CurrentDateTime' sits inside quotes, so the assertion below also checks that
        // placeholders are replaced within string literals; @Collation{...} appears only in ORDER
        // BY.
        item("SELECT '@CurrentDateTime' AS CategoryId, U.name || @LanguageCode AS CategoryName, @CurrentDate AS Value"
                + " FROM tblUser U WHERE U.id = @CurrentUser ORDER BY @Collation{U.name}");

        final List<? extends CartesianAttributes<?>> series = chart(show()).getChart().getAttributes();
        final ISingleChartValue point = series.get(0).getItems().get(0);
        assertTrue(point.getXValue(this.activity), point.getXValue(this.activity).startsWith(new SimpleDateFormat("yyyy-MM-dd ", Locale.US).format(new Date())));
        assertEquals("Anna" + Locale.getDefault().getLanguage(), point.getLabel(this.activity));
        // The value is compared as a whole number, so @CurrentDate must yield something whose long
        // form equals SfaDate.getToday().toString().
        assertEquals(SfaDate.getToday().toString(), String.valueOf((long) point.getYValue()));
    }

    @Test
    public void takesTheChartTypeAndValueFormatFromTheConfiguration() throws Exception {
        // The second statement is stored as the item's configuration source. The 'HM' format turns
        // 135.9 into 2 h and 15.9 min, shown below as "2 h 15 min".
        item("SELECT 'A' AS CategoryId, 135.9 AS Value", "SELECT 'Area' AS ChartType, 'HM' AS ValueAxisLabelsFormat");

        final CartesianChart<?> chart = chart(show()).getChart();
        assertTrue(chart.getAttributes().get(0) instanceof AreaAttributes);
        assertEquals("2 h 15 min", chart.getYFormatter().format(this.activity, 135.9));
    }

    @Test
    public void showsNoRecordsWithoutItems() throws Exception {
        // No item was saved, so the dashboards container's first child is expected to be the
        // no-records text.
        final ViewGroup dashboards = show().findViewById(R.id.dashboards);
        assertEquals(this.activity.getString(R.string.no_records_found), ((TextView) dashboards.getChildAt(0)).getText().toString());
    }

    private void item(final String stmt) throws Exception {
        item(stmt, null);
    }

    /**
     * A null configuration saves no second source and writes ConfigurationId:null. Otherwise the
     * id is wrapped in quotes to become a JSON string.
     */
    private void item(final String stmt, final String configuration) throws Exception {
        final UUID source = UUID.randomUUID();
        final UUID config = UUID.randomUUID();
        // JSONObject.quote escapes the SQL, so its own quotes survive inside the JSON text.
        save(new DashboardDataSource(), "{Id:'%s',Caption:'Sales',ValuesSelectStmt:%s}", source, JSONObject.quote(stmt));
        if (configuration != null) save(new DashboardDataSource(), "{Id:'%s',ValuesSelectStmt:%s}", config, JSONObject.quote(configuration));
        save(new DashboardItem(), "{Id:'%s',OwnerDashboardId:'%s',DataSourceId:'%s',ConfigurationId:%s,VisualizationId:'%s',StyleId:'%s',Position:1,State:'A'}",
                UUID.randomUUID(), this.dashboard, source, configuration == null ? null : "'" + config + "'", VisualizationById.CARTESIAN_CHART, this.style);
    }

    /**
     * commitNow makes the fragment's view exist before the loop reads it. The loop idles the main
     * looper every 20 ms until no visible ProgressBar remains or 10 seconds pass.
     */
    private View show() throws Exception {
        final CustomerDashboard fragment = new CustomerDashboard();
        this.activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        for (long end = System.currentTimeMillis() + 10000; loading(fragment.requireView()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        final View view = fragment.requireView();
        // An exact width of 800 with an unspecified height lets the view choose its height, which
        // the layout and bitmap then reuse. Drawing makes the chart compute its content before it
        // is inspected.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 800, view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(800, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        return view;
    }

    /**
     * The customer detail's dashboard tab as CustomerDashboardFragment builds it, for the customer CUSTOMER.
     */
    public static final class CustomerDashboard extends FragmentBase {
        @Override
        protected Control control() {
            return new DashboardControl(this::requireContext, this::bag, new DashboardLocationIdByCode(() -> "A_CustomerDetail"), () -> String.format("SELECT '%s' AS id", CUSTOMER));
        }
    }

    /**
     * True when any visible ProgressBar is in the tree; a view that is not a ViewGroup ends the
     * search with false.
     */
    private static boolean loading(final View view) {
        if (view instanceof ProgressBar) return view.getVisibility() == View.VISIBLE;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) if (loading(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    /**
     * Depth-first search that returns the first CartesianChartView found, or null when the tree
     * has none.
     */
    private static CartesianChartView<?> chart(final View view) {
        if (view instanceof CartesianChartView) return (CartesianChartView<?>) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final CartesianChartView<?> chart = chart(((ViewGroup) view).getChildAt(i));
            if (chart != null) return chart;
        }
        return null;
    }

    private String points(final CartesianAttributes<?> series) {
        final List<String> points = new ArrayList<>();
        // getXValue returns a String, so adding the char ' ' concatenates rather than adding
        // numbers.
        for (final ISingleChartValue v : series.getItems()) points.add(v.getXValue(this.activity) + ' ' + v.getLabel(this.activity) + ' ' + v.getYValue());
        return points.toString();
    }

    /**
     * String.format fills the JSON template, so a null argument becomes the JSON literal null, as
     * item does for ConfigurationId.
     */
    private static void save(final SfaEntity entity, final String json, final Object... args) throws Exception {
        entity.updateFromJson(new JSONObject(String.format(json, args)));
        entity.save();
    }
}

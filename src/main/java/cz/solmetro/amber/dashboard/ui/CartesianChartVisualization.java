/*
 * Builds a cartesian chart for a dashboard from two SQL statements. load() first reads chart-wide
 * settings, the chart type and the value-axis label format, from the first row of the
 * configuration query. It then walks the data query, grouping rows into series by SeriesId and
 * turning each row into an Item. The resulting Chart is kept in the chart list, and view() hands
 * its first element to the ChartProvider renderer, so load() has to run before view(). When the
 * chart is rendered, each Series uses its type string to pick line, area or bar attributes, and
 * Chart collects those attributes and formats the value axis.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.AreaAttributes;
import cz.solmetro.amber.chart.definition.BarAttributes;
import cz.solmetro.amber.chart.definition.CartesianAttributes;
import cz.solmetro.amber.chart.definition.CartesianChart;
import cz.solmetro.amber.chart.definition.LegendPosition;
import cz.solmetro.amber.chart.definition.LineAttributes;
import cz.solmetro.amber.chart.definition.StrokeType;
import cz.solmetro.amber.chart.definition.XValueFitMode;
import cz.solmetro.amber.chart.factory.ChartProvider;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.utils.ColorUtils;
import cz.solmetro.amber.utils.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CartesianChartVisualization implements DashboardVisualization {

    private final String caption;
    private final Text stmt;
    private final Text configuration;
    /**
     * Built from the SeriesColor column name and a hex fallback string; it is applied once per
     * series, on the row where that series first appears.
     */
    private final Function<Cursor, Integer> seriesColorColumn;
    /**
     * Holds at most one Chart: load() clears it before adding, and view() reads index 0.
     */
    private final List<Chart> chart;

    public CartesianChartVisualization(final String caption, final Text stmt, final Text configuration) {
        this.caption = caption;
        this.stmt = stmt;
        this.configuration = configuration;
        this.seriesColorColumn = new CursorColor("SeriesColor", "#00ABA9");
        this.chart = new ArrayList<>();
    }

    @Override
    public void load() throws Exception {
        // Clearing first keeps repeated load() calls from stacking charts, so only the newest
        // result is rendered.
        this.chart.clear();
        Log.d("Dashboard data", this.stmt.asString());
        String chartType;
        String valueAxisFormat;
        // Only the first row of the configuration result is read. Each setting falls back when
        // there is no row, the column is absent or the value is NULL: ChartType falls back to Line
        // and ValueAxisLabelsFormat to an empty string.
        try (final Cursor cursor = DbAdapter.getInstance().getDb().getCursor(this.configuration.asString(), StatementBuilder.StatementType.SELECT)) {
            final boolean hasRow = cursor.moveToFirst();
            if (!hasRow || cursor.getColumnIndex("ChartType") == -1 || cursor.isNull(cursor.getColumnIndex("ChartType"))) chartType = "Line";
            else chartType = cursor.getString(cursor.getColumnIndex("ChartType"));
            if (!hasRow || cursor.getColumnIndex("ValueAxisLabelsFormat") == -1 || cursor.isNull(cursor.getColumnIndex("ValueAxisLabelsFormat"))) valueAxisFormat = "";
            else valueAxisFormat = cursor.getString(cursor.getColumnIndex("ValueAxisLabelsFormat"));
        }
        try (final Cursor cursor = DbAdapter.getInstance().getDb().getCursor(this.stmt.asString(), StatementBuilder.StatementType.SELECT)) {
            // Positions the cursor before the first row so that moveToNext in the loop visits
            // every row, including the first.
            cursor.moveToPosition(-1);
            // Lets later rows of a series append to the very list that was handed to that Series
            // when it was created.
            final Map<String, List<Item>> itemsBySeries = new HashMap<>();
            final Map<String, Series> series = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                // Without a SeriesId column, every row lands in a single series with the id ''.
                final String seriesId = cursor.getColumnIndex("SeriesId") == -1 ? "" : cursor.getString(cursor.getColumnIndex("SeriesId"));
                // The Series is created on the first row of each id, so its name, type and color
                // come from that row, and the same columns on later rows are ignored.
                if (!series.containsKey(seriesId)) {
                    final List<Item> items = new ArrayList<>();
                    itemsBySeries.put(seriesId, items);
                    // SeriesType overrides the chart-wide type for this series only; when it is
                    // absent or NULL, the type read from the configuration is used.
                    series.put(
                        seriesId,
                        new Series(
                            cursor.getColumnIndex("SeriesId") == -1 ? "" : cursor.getString(cursor.getColumnIndex("SeriesId")),
                            cursor.getColumnIndex("SeriesName") == -1 ? "" : cursor.getString(cursor.getColumnIndex("SeriesName")),
                            cursor.getColumnIndex("SeriesType") == -1 || cursor.isNull(cursor.getColumnIndex("SeriesType")) ? chartType : cursor.getString(cursor.getColumnIndex("SeriesType")),
                            this.seriesColorColumn.apply(cursor),
                            items
                        )
                    );
                }
                // Every row, including the first row of a series, adds an Item. x is CategoryId
                // (NULL becomes ''), and y is Value (NULL becomes 0). The label is CategoryName,
                // falling back to CategoryId when that column is absent and to '' when it is NULL.
                // For example, CategoryId 'A', Value NULL and no CategoryName column give
                // Item('A', 0, 'A').
                itemsBySeries.get(seriesId).add(
                    new Item(
                        cursor.isNull(cursor.getColumnIndex("CategoryId")) ? "" : cursor.getString(cursor.getColumnIndex("CategoryId")),
                        cursor.isNull(cursor.getColumnIndex("Value")) ? 0 : cursor.getDouble(cursor.getColumnIndex("Value")),
                        cursor.getColumnIndex("CategoryName") == -1 ? cursor.getString(cursor.getColumnIndex("CategoryId")) : cursor.isNull(cursor.getColumnIndex("CategoryName")) ? "" : cursor.getString(cursor.getColumnIndex("CategoryName"))
                    )
                );
            }
            // An empty result still yields one empty Line series. Color.rgb(0, 171, 169) is the
            // same color as the hex fallback given to seriesColorColumn, and the chart always has
            // at least one series.
            if (series.size() == 0) series.put("", new Series("", "", "Line", Color.rgb(0, 171, 169), new ArrayList<>()));
            // Series order follows the order in which series first appear.
            this.chart.add(new Chart(this.caption, valueAxisFormat, new ArrayList<>(series.values())));
        }
    }

    @Override
    public View view(final Context context, final ViewGroup parent) throws Exception {
        // Throws IndexOutOfBoundsException if load() has not yet filled the chart list.
        return ChartProvider.INSTANCE.getChartGenerator().renderChart(context, this.chart.get(0));
    }

    @Override
    public int height(final Context context) throws Exception {
        // Fixed height of 300 dp converted to pixels for the given screen, regardless of how many
        // series or items were loaded.
        return ScreenUtils.dpToPixels(context, 300);
    }

    /**
     * One data point: x is the category id placed on the x axis, y is the numeric value and label
     * is the category name. The Context arguments are not used.
     */
    private static final class Item implements ISingleChartValue {

        private final String x;
        private final double y;
        private final String label;

        public Item(final String x, final double y, final String label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }

        @Override
        public String getXValue(final Context context) {
            return this.x;
        }

        @Override
        public double getYValue() {
            return this.y;
        }

        @Override
        public String getLabel(final Context context) {
            return this.label;
        }
    }

    /**
     * Lets Chart ask each series for its attributes without knowing the series type; attributes()
     * may throw, and Chart handles that per series.
     */
    private interface ChartSeries {
        CartesianAttributes<Item> attributes() throws Exception;
    }

    /**
     * Line rendering: sharp strokes 3 units thick in the series color, no point labels and a null
     * z-index.
     */
    private static final class LineChartAttributes extends LineAttributes<Item> {

        private final String name;
        private final int color;

        public LineChartAttributes(final String name, final int color, final List<Item> items) {
            super(items);
            this.name = name;
            this.color = color;
        }

        @Override
        public int getStrokeColor() {
            return this.color;
        }

        @Override
        public StrokeType getStrokeType() {
            return StrokeType.SHARP;
        }

        @Override
        public String getLegendTitle() {
            return this.name;
        }

        @Override
        public boolean getShowLabels() {
            return false;
        }

        @Override
        public float getStrokeThickness() {
            return 3;
        }

        @Override
        public Integer getZIndex() {
            return null;
        }
    }

    /**
     * Area rendering: the fill uses the series color, and the strokes are sharp and 2 units thick.
     */
    private static final class AreaChartAttributes extends AreaAttributes<Item> {

        private final String name;
        private final int color;

        public AreaChartAttributes(final String name, final int color, final List<Item> items) {
            super(items);
            this.name = name;
            this.color = color;
        }

        @Override
        public int getFillColor() {
            return this.color;
        }

        @Override
        public int getStrokeColor() {
            // The outline is derived from the fill through getLightnessColor with -0.3, so
            // changing the series color moves fill and outline together.
            return ColorUtils.getLightnessColor(this.getFillColor(), -0.3f);
        }

        @Override
        public StrokeType getStrokeType() {
            return StrokeType.SHARP;
        }

        @Override
        public String getLegendTitle() {
            return this.name;
        }

        @Override
        public boolean getShowLabels() {
            return false;
        }

        @Override
        public float getStrokeThickness() {
            return 2;
        }

        @Override
        public Integer getZIndex() {
            return null;
        }
    }

    /**
     * Bar rendering receives only the legend name and the items; the series color is not passed to
     * it.
     */
    private static final class BarChartAttributes extends BarAttributes<Item> {

        private final String name;

        public BarChartAttributes(final String name, final List<Item> items) {
            super(items);
            this.name = name;
        }

        @Override
        public String getLegendTitle() {
            return this.name;
        }

        @Override
        public boolean getShowLabels() {
            return false;
        }

        @Override
        public Integer getZIndex() {
            return null;
        }
    }

    /**
     * The definition handed to the renderer: the caption as title, no legend, one attribute set
     * per series in series order, and y-axis labels formatted with the format read by load().
     */
    private static final class Chart extends CartesianChart<Item> {

        private final String caption;
        private final String yFormat;
        private final List<ChartSeries> serieses;

        private Chart(final String caption, final String yFormat, final List<ChartSeries> serieses) {
            this.caption = caption;
            this.yFormat = yFormat;
            this.serieses = serieses;
        }

        @Override
        public String getTitle(final Context context) {
            return this.caption;
        }

        @Override
        public LegendPosition getLegendPosition() {
            return LegendPosition.NONE;
        }

        /**
         * A new list is built on every call. A series whose attributes() throws is logged and left
         * out, so the rest of the chart still renders.
         */
        @Override
        public List<CartesianAttributes<Item>> getAttributes() {
            final List<CartesianAttributes<Item>> result = new ArrayList<>();
            for (final ChartSeries series : this.serieses) {
                try {
                    result.add(series.attributes());
                } catch (final Exception exception) {
                    LogMessage.logException(exception);
                }
            }
            return result;
        }

        @Override
        public IFormatter<Double> getYFormatter() {
            // Each y value is formatted through FormattedNumber with yFormat. A failing format is
            // logged, and that label shows the text Error instead of breaking the axis.
            return (context, value) -> {
                try {
                    return new FormattedNumber(this.yFormat).apply(value);
                } catch (final Exception exception) {
                    LogMessage.logException(exception);
                    return "Error";
                }
            };
        }

        @Override
        public XValueFitMode getXValueFitMode() {
            return XValueFitMode.ROTATE;
        }

        @Override
        public int getXValueInterval() {
            return 1;
        }
    }

    /**
     * One series built by load(). Its items list is the same list load() keeps appending to while
     * it reads later rows of the series.
     */
    private static final class Series implements ChartSeries, Serializable {

        private final String id;
        private final String name;
        private final String type;
        private final int color;
        private final List<Item> items;

        public Series(final String id, final String name, final String type, final int color, final List<Item> items) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.color = color;
            this.items = items;
        }

        public String id() {
            return this.id;
        }

        @Override
        public CartesianAttributes<Item> attributes() throws Exception {
            // The switch on the type string is case-sensitive. Only exactly Bar or Area select
            // those renderings, and anything else, including Line or an unknown name, renders as a
            // line.
            switch (this.type) {
                case "Bar": return new BarChartAttributes(this.name, this.items);
                case "Area": return new AreaChartAttributes(this.name, this.color, this.items);
                default: return new LineChartAttributes(this.name, this.color, this.items);
            }
        }
    }
}

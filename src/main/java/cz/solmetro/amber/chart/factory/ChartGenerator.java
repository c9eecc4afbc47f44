/*
 * Turns a chart definition into a view that draws it; each call makes a new view bound to the
 * given context.
 */
package cz.solmetro.amber.chart.factory;

import android.content.Context;
import android.view.View;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.chart.definition.CartesianChart;

public final class ChartGenerator {

    public <T extends ISingleChartValue> View renderChart(final Context context, final CartesianChart<T> chart) {
        return new CartesianChartView<>(context, chart);
    }
}

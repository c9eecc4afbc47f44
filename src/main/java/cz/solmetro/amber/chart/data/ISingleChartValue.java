package cz.solmetro.amber.chart.data;

import android.content.Context;

/**
 * One point of a cartesian series: its category (x), value (y) and the category's label.
 */
public interface ISingleChartValue {

    String getXValue(Context context);

    double getYValue();

    String getLabel(Context context);
}

/*
 * A line series whose region between the line and the zero value is filled in getFillColor.
 */
package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.ISingleChartValue;

import java.util.List;

public abstract class AreaAttributes<T extends ISingleChartValue> extends LineAttributes<T> {

    protected AreaAttributes(final List<T> items) {
        super(items);
    }

    public abstract int getFillColor();
}

/*
 * A series drawn as one path through the centres of its items' categories, in item order, with a
 * stroke colour, style and thickness.
 */
package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.ISingleChartValue;

import java.util.List;

public abstract class LineAttributes<T extends ISingleChartValue> extends CartesianAttributes<T> {

    protected LineAttributes(final List<T> items) {
        super(items);
    }

    public abstract int getStrokeColor();

    public abstract StrokeType getStrokeType();

    /**
     * In dp.
     */
    public abstract float getStrokeThickness();
}

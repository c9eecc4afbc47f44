/*
 * A series drawn as one bar per item, reaching from zero to the item's value; subclasses may
 * override the fill colour.
 */
package cz.solmetro.amber.chart.definition;

import android.graphics.Color;

import cz.solmetro.amber.chart.data.ISingleChartValue;

import java.util.List;

public abstract class BarAttributes<T extends ISingleChartValue> extends CartesianAttributes<T> {

    protected BarAttributes(final List<T> items) {
        super(items);
    }

    /**
     * The default series colour #00ABA9.
     */
    public int getFillColor() {
        return Color.rgb(0, 171, 169);
    }
}

package cz.solmetro.amber.chart.definition;

import cz.solmetro.amber.chart.data.ISingleChartValue;

import java.util.List;

/**
 * One series of a cartesian chart. A null z-index draws areas under bars under lines.
 */
public abstract class CartesianAttributes<T extends ISingleChartValue> {

    private final List<T> items;

    protected CartesianAttributes(final List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return this.items;
    }

    public abstract String getLegendTitle();

    public abstract boolean getShowLabels();

    public abstract Integer getZIndex();
}

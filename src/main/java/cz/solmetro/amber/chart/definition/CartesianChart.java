package cz.solmetro.amber.chart.definition;

import android.content.Context;

import cz.solmetro.amber.chart.data.ISingleChartValue;
import cz.solmetro.amber.formatters.IFormatter;

import java.util.List;

/**
 * A chart of series over shared categories, with a value axis formatted by getYFormatter and a
 * category label on every getXValueInterval-th category.
 */
public abstract class CartesianChart<T extends ISingleChartValue> {

    public abstract String getTitle(Context context);

    public abstract LegendPosition getLegendPosition();

    public abstract List<CartesianAttributes<T>> getAttributes();

    public abstract IFormatter<Double> getYFormatter();

    public abstract XValueFitMode getXValueFitMode();

    public abstract int getXValueInterval();
}

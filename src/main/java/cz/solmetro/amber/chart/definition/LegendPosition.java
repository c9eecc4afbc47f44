/*
 * Where a chart places its legend; NONE is the only constant.
 */
package cz.solmetro.amber.chart.definition;

public enum LegendPosition {
    NONE
}

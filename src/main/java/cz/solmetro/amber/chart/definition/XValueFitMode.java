package cz.solmetro.amber.chart.definition;

/**
 * ROTATE turns the x labels when they are wider than their category.
 */
public enum XValueFitMode {
    ROTATE
}

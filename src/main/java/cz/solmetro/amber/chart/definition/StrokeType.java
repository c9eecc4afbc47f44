package cz.solmetro.amber.chart.definition;

/**
 * SHARP joins the points of a line by straight segments.
 */
public enum StrokeType {
    SHARP
}

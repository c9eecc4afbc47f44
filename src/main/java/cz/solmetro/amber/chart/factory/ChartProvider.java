package cz.solmetro.amber.chart.factory;

/**
 * Gives the generator that turns chart definitions into views.
 */
public enum ChartProvider {

    INSTANCE;

    private final ChartGenerator chartGenerator = new ChartGenerator();

    public ChartGenerator getChartGenerator() {
        return this.chartGenerator;
    }
}

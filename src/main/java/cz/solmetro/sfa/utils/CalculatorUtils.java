package cz.solmetro.sfa.utils;

import cz.solmetro.amber.entities.SfaDecimal;

public final class CalculatorUtils {
    private CalculatorUtils() {
    }

    /**
     * A percentage as a fraction (15 gives 0.15); no rate gives zero.
     */
    public static SfaDecimal convertPercentageToDecimalRate(SfaDecimal percentage) {
        return percentage == null ? SfaDecimal.ZERO : percentage.divide(100);
    }
}

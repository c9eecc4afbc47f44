/*
 * The two outcomes a print call can report.
 */
package cz.solmetro.amber.printing.result;

public enum PrintingResultType {
    SUCCESS,
    FAIL
}

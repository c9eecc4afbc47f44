/*
 * Horizontal placement of text in a table column: left, centered or right.
 */
package cz.solmetro.amber.printing.text;

public enum TextAlignment {
    LEFT,
    CENTER,
    RIGHT
}

package cz.solmetro.amber.entities;

/**
 * Where the position of a place comes from, stored as its one-character code.
 */
public enum LocationSourceType implements ISfaEnum {
    NOT_SET('-'),
    GPS('G'),
    NETWORK('N'),
    MANUAL('M'),
    GEOCODING('C'),
    UNKNOWN('U');

    private final char value;

    LocationSourceType(char value) {
        this.value = value;
    }

    @Override
    public char getValue() {
        return value;
    }
}

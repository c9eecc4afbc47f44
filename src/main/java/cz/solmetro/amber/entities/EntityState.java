package cz.solmetro.amber.entities;

import java.util.Arrays;
import java.util.List;

public enum EntityState implements ISfaEnum {
    Active('A'),
    Inactive('I');

    private final char value;

    EntityState(char value) {
        this.value = value;
    }

    @Override
    public char getValue() {
        return value;
    }

    /**
     * The states a user may pick for a record.
     */
    public static List<EntityState> getAllowed() {
        return Arrays.asList(values());
    }
}

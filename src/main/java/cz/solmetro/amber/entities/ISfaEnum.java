package cz.solmetro.amber.entities;

/**
 * An enum stored in the database and sent to the server as one character.
 */
public interface ISfaEnum {
    char getValue();
}

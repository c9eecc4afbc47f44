package cz.solmetro.amber.entities;

/**
 * A person with a first and a last name.
 */
public interface IPerson {
    String getFirstName();

    String getLastName();
}

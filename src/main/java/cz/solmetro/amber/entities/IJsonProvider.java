package cz.solmetro.amber.entities;

/**
 * Supplies the object that is serialized when the entity is uploaded.
 */
public interface IJsonProvider {
    Object getJsonData();
}

/*
 * Receives an event holding the changed properties of one entity.
 */
package cz.solmetro.amber.properties;

public interface PropertyChangeListener {
    void propertyChange(PropertyChangeEvent event);
}

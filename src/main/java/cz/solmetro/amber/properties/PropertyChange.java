/*
 * Records one change of an entity property as its old and new values. The values are held as plain
 * objects, so changes to properties with different value types can share one list.
 */
package cz.solmetro.amber.properties;

public class PropertyChange {
    private final IEntityProperty<?, ?> property;
    private final Object oldValue;
    private final Object newValue;

    public PropertyChange(IEntityProperty<?, ?> property, Object oldValue, Object newValue) {
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public IEntityProperty<?, ?> getProperty() {
        return property;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}

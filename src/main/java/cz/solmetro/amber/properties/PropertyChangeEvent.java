/*
 * Collects the property changes of one source entity so that listeners receive them as a single
 * event. Changes are matched to a property by reference identity. createForProperty filters them
 * into a new event with the same source.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes of one entity's properties, fired together.
 */
public class PropertyChangeEvent {
    private final SfaEntity source;
    /**
     * The changes are kept in the order they were added, and the same property may appear more
     * than once. getChanges returns this list itself, so callers see and can alter it.
     */
    private final List<PropertyChange> changes = new ArrayList<>();

    public PropertyChangeEvent(SfaEntity source) {
        this.source = source;
    }

    public PropertyChangeEvent(SfaEntity source, PropertyChange change) {
        this(source);
        changes.add(change);
    }

    public SfaEntity getSource() {
        return source;
    }

    public List<PropertyChange> getChanges() {
        return changes;
    }

    public void addChange(PropertyChange change) {
        changes.add(change);
    }

    public void clearChanges() {
        changes.clear();
    }

    public boolean contains(IEntityProperty<?, ?> property) {
        for (PropertyChange change : changes) {
            // This compares references, so the caller must pass the same property instance that
            // was used when the change was added.
            if (change.getProperty() == property) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new event with only the changes of the given property.
     */
    public PropertyChangeEvent createForProperty(IEntityProperty<?, ?> property) {
        // The new event starts empty; if no change matches, it has the same source and no changes.
        PropertyChangeEvent event = new PropertyChangeEvent(source);
        for (PropertyChange change : changes) {
            if (change.getProperty() == property) {
                event.addChange(change);
            }
        }
        return event;
    }
}

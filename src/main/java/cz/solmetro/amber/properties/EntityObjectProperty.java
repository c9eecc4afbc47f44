/*
 * An entity property of any value type, written by the formatter the caller supplies.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.formatters.IFormatter;

public class EntityObjectProperty<V> extends EntityProperty<Object, V> {
    public EntityObjectProperty(int captionResId, IFormatter<V> formatter) {
        super(captionResId, formatter);
    }
}

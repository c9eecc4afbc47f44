/*
 * An integer entity property that uses the default context name formatter.
 */
package cz.solmetro.amber.properties;

public class IntegerProperty extends EntityProperty<Object, Integer> {
    public IntegerProperty(int captionResId) {
        super(captionResId);
    }
}

/*
 * Formats a Boolean as the localized yes or no string, and null as an empty string.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.R;

public class BooleanProperty extends EntityProperty<Object, Boolean> {
    public BooleanProperty(int captionResId) {
        super(captionResId, (context, value) -> value == null ? "" : context.getString(value ? R.string.yes : R.string.no));
    }
}

/*
 * An SfaDate entity property whose values are written by SfaDateFormatter.
 */
package cz.solmetro.amber.properties;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.formatters.SfaDateFormatter;

public class SfaDateProperty extends EntityProperty<Object, SfaDate> {
    public SfaDateProperty(int captionResId) {
        super(captionResId, new SfaDateFormatter());
    }
}

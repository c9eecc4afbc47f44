/*
 * Writes a UUID as a quoted JSON string of its text form.
 */
package cz.solmetro.amber.json;

import flexjson.transformer.AbstractTransformer;

public class UUIDTransformer extends AbstractTransformer {
    @Override
    public void transform(Object object) {
        getContext().writeQuoted(object.toString());
    }
}

/*
 * Writes an ISfaEnum's getValue() in quotes, so it appears as a JSON string.
 */
package cz.solmetro.amber.json;

import cz.solmetro.amber.entities.ISfaEnum;

import flexjson.transformer.AbstractTransformer;

public class SfaEnumTransformer extends AbstractTransformer {
    @Override
    public void transform(Object object) {
        getContext().writeQuoted(String.valueOf(((ISfaEnum) object).getValue()));
    }
}

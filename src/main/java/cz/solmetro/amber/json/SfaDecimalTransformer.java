/*
 * Writes an SfaDecimal as an unquoted JSON number in plain notation, never with an exponent.
 */
package cz.solmetro.amber.json;

import cz.solmetro.amber.entities.SfaDecimal;

import flexjson.transformer.AbstractTransformer;

public class SfaDecimalTransformer extends AbstractTransformer {
    @Override
    public void transform(Object object) {
        getContext().write(((SfaDecimal) object).bigDecimalValue().toPlainString());
    }
}

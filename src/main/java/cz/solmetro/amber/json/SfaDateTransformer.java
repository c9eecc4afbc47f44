package cz.solmetro.amber.json;

import cz.solmetro.amber.entities.SfaDate;

import flexjson.transformer.AbstractTransformer;

/**
 * Writes an SfaDate in the server's date form, /Date(milliseconds)/.
 */
public class SfaDateTransformer extends AbstractTransformer {
    @Override
    public void transform(Object object) {
        getContext().writeQuoted("/Date(" + ((SfaDate) object).toDate().getTime() + ")/");
    }
}

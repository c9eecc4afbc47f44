/*
 * Enumerates where a customer record was created, each source pairing a one-character code with a
 * string resource for its label.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

import java.io.Serializable;

public enum CustomerCreationSource implements ISfaEnum, Serializable, INameProvider {
    NOT_SET('-', R.string.not_set),
    AUTOMAX_WEB('A', R.string.customer_creation_source_automax_web),
    LIMIGO('L', R.string.customer_creation_source_limigo);

    private final char value;

    private final int resourceId;

    CustomerCreationSource(char value, int resourceId) {
        this.value = value;
        this.resourceId = resourceId;
    }

    @Override
    public char getValue() {
        return value;
    }

    @Override
    public String getName() {
        return SfaApp.getResString(resourceId);
    }
}

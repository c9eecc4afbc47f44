/*
 * Enumerates business case contract types, each pairing a one-character code with a string
 * resource for its display name.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;

public enum BusinessCaseContractType implements ISfaEnum {
    NOT_SET('-', R.string.not_set),
    SO_BU('B', R.string.business_case_contract_type_so_bu),
    SO_D('D', R.string.business_case_contract_type_so_d),
    SO_P('P', R.string.business_case_contract_type_so_p),
    SERVICE('S', R.string.business_case_contract_type_service),
    RENT('R', R.string.business_case_contract_type_rent);

    private final char value;

    private final int resourceId;

    BusinessCaseContractType(char value, int resourceId) {
        this.value = value;
        this.resourceId = resourceId;
    }

    @Override
    public char getValue() {
        return value;
    }


    /**
     * The label is looked up from resources on each call rather than stored in the constant, so it
     * is resolved only when asked for.
     */
    public String getName() {
        return SfaApp.getResString(resourceId);
    }
}

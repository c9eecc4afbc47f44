/*
 * ORMLite entity mapped to table tblCustomerScopeDefinition, adding only a serialization version
 * id to CustomerScopeDefinitionBase.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.sfa.entities.base.CustomerScopeDefinitionBase;

@DatabaseTable(tableName = "tblCustomerScopeDefinition")
public class CustomerScopeDefinition extends CustomerScopeDefinitionBase {

    private static final long serialVersionUID = -8824698566476986202L;


}

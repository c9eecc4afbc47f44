/*
 * Supplies the branches of one customer as a database cursor. load runs a query that walks the
 * customer hierarchy from the given parent customer to its direct child nodes, and clear closes
 * the cursor. Before load runs, data returns an empty MatrixCursor with no columns, so a caller
 * can read it before anything is loaded.
 */
package cz.solmetro.sfa.ui.customer;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.sfa.entities.CatalogContainer;

import java.util.UUID;

public class CustomerBranchesListContent implements ControlContent {
    private final UUID customerId;
    private Cursor data;

    public CustomerBranchesListContent(UUID customerId) {
        this.customerId = customerId;
        data = new MatrixCursor(new String[]{});
    }

    /**
     * Returns the cursor from the most recent load, or the empty placeholder if load has not run.
     */
    public Cursor data() {
        return data;
    }

    @Override
    public void load() throws Exception {
        // Returns only children reached through the parent's node in the OWNER hierarchy, keeps
        // rows marked as allowed and fully loaded, and keeps only the states N, A, U and P.
        // DISTINCT removes duplicates when the joins reach the same child more than once. The
        // column aliases are the names the list fragment reads by getColumnIndex, so renaming one
        // breaks that lookup.
        String sql = "SELECT DISTINCT\n" +
                "    C_CHILD.id AS Id,\n" +
                "    C_CHILD.code AS Code,\n" +
                "    C_CHILD.name AS Name,\n" +
                "    C_CHILD.street AS AddressStreet,\n" +
                "    C_CHILD.address_land_registry_number AS AddressLandRegistryNumber,\n" +
                "    C_CHILD.address_house_number AS AddressHouseNumber,\n" +
                "    C_CHILD.city AS AddressCity,\n" +
                "    C_CHILD.zip AS AddressZip,\n" +
                "    C_CHILD.ico AS Ico,\n" +
                "    C_CHILD.state AS State\n" +
                "FROM\n" +
                "    tblCustomer C_PARENT\n" +
                "    JOIN tblCustomerHierarchyNode CHN_PARENT ON CHN_PARENT.customer_id = C_PARENT.id \n" +
                "    JOIN tblCustomerHierarchyNode CHN_CHILD ON CHN_CHILD.parent_id = CHN_PARENT.id\n" +
                "    JOIN tblCustomer C_CHILD ON C_CHILD.id = CHN_CHILD.customer_id\n" +
                "    LEFT JOIN tblCustomerType CT ON CT.id = C_CHILD.type_id\n" +
                "WHERE\n" +
                "    C_PARENT.id = '" + customerId + "'\n" +
                "    AND CHN_PARENT.customer_hierarchy_id = '" + CatalogContainer.CustomerHierarchies.OWNER + "'\n" +
                "    AND C_CHILD.row_is_allowed = 1\n" +
                "    AND C_CHILD.row_full_content_loaded = 1\n" +
                "    AND C_CHILD.state IN ('N', 'A', 'U', 'P')\n" +
                "ORDER  BY\n" +
                "    C_CHILD.name,\n" +
                "    C_CHILD.city,\n" +
                "    C_CHILD.street,\n" +
                "    C_CHILD.id";
        // Each load puts a new cursor in the data field, and clear closes whichever cursor that
        // field holds at the time.
        data = DbAdapter.getInstance().getDb().getCursor(sql, StatementBuilder.StatementType.SELECT);
    }

    @Override
    public void clear() throws Exception {
        data.close();
    }
}

/*
 * ORMLite entity mapped to table tblOrder. Both constructors delegate to OrderBase, and the
 * createCopy2 override copies nothing extra into the new order.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.entities.User;
import cz.solmetro.sfa.entities.base.OrderBase;

@DatabaseTable(tableName = "tblOrder")
public class Order extends OrderBase {

    private static final long serialVersionUID = 2253973202869537215L;

    public Order() {
        super();
    }

    public Order(User user, ActivitySfa activity) throws Exception {
        super(user, activity);
    }

    @Override
    protected void createCopy2(Order newEntity) {
    }




}

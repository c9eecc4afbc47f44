package cz.solmetro.sfa.dao;

import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.filters.CustomerFilter;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO of customers; the customer screens reach customers through it.
 */
public class CustomerDao extends SfaDao<Customer> {

    public CustomerDao() {
        super(Customer.class);
    }

    public List<Customer> getByFilter(CustomerFilter filter) throws SQLException {
        return super.getByFilter(filter);
    }
}

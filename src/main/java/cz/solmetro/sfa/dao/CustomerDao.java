package cz.solmetro.sfa.dao;

import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.sfa.entities.Customer;

/**
 * DAO of customers; the customer screens reach customers through it.
 */
public class CustomerDao extends SfaDao<Customer> {

    public CustomerDao() {
        super(Customer.class);
    }
}

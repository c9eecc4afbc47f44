package cz.solmetro.sfa.entities;

import cz.solmetro.amber.entities.SfaDate;

/**
 * The date an order is to be delivered on.
 */
public interface DeliveryDate {
	SfaDate date() throws Exception;
}

/*
 * Wraps another DeliveryDate and moves its result forward past non-working days. On each call it
 * loads the customer, then walks day by day through the CalendarDay rows of the customer's address
 * country.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.CalendarDay;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;

import java.util.List;
import java.util.UUID;

/**
 * The origin's date moved on past the days the calendar of the customer's country marks as not
 * working (at most a month).
 */
public class CustomDeliveryDate implements DeliveryDate {
	private final Context context;
	private final DeliveryDate origin;
	private final UUID customerId;

	public CustomDeliveryDate(Context context, DeliveryDate origin, UUID customerId) {
		this.context = context;
		this.origin = origin;
		this.customerId = customerId;
	}

	@Override
	public SfaDate date() throws Exception {
		SfaDate date = origin.date();
		Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerId);
		// Without a customer or an address country there is no calendar to consult, so the
		// origin's date is returned unchanged.
		if (customer == null || customer.getAddressCountryId() == null)
			return date;
		// A day with no calendar row counts as working. For example, if the origin is Saturday and
		// both Saturday and Sunday are marked not working, the loop moves twice and returns
		// Monday. After 31 non-working days the date is 31 days on and is returned without a
		// further check.
		for (int i = 0; i < 31; i++) {
			List<CalendarDay> days = SfaApp.getInstance().getDao(CalendarDay.class).getByFilter(new IClause[] {
					new EqualFilter("country_id", customer.getAddressCountryId()), new EqualFilter("calendar_date", date) });
			if (days.isEmpty() || days.get(0).isWorkingDay())
				break;
			date = date.addDays(1);
		}
		return date;
	}
}

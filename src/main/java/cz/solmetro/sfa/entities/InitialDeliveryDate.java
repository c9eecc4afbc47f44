/*
 * Computes a delivery date as the first weekday after a given start day, using the device's
 * default Calendar.
 */
package cz.solmetro.sfa.entities;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;

import java.util.Calendar;

/**
 * The first weekday after the given day.
 */
public class InitialDeliveryDate implements DeliveryDate {
	private final Context context;
	private final SfaDate from;

	public InitialDeliveryDate(Context context, SfaDate from) {
		this.context = context;
		this.from = from;
	}

	@Override
	public SfaDate date() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(from.toDate());
		// The do-while always moves at least one day, so the start day itself is never returned.
		// For example, a Friday start gives Monday, and a Saturday start also gives Monday.
		do {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		} while (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		return new SfaDate(calendar.getTime());
	}
}

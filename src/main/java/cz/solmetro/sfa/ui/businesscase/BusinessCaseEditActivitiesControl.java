/*
 * Lists the activities of one business case. Each row shows the date and customer name in its main
 * row, with the note under them. The public constructor creates a bag item for
 * BusinessCaseEditActivitiesContent bound to the case id. It passes that item to the private
 * constructor, which wraps a DataListControl in a ProgressControl that loads the content and
 * reloads it when the watchdog announces.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.DateString;

import java.util.UUID;

/**
 * The activities of a business case (date and customer, then the note), reloaded when the
 * watchdog announces.
 */
final class BusinessCaseEditActivitiesControl extends ControlWrap {

	public BusinessCaseEditActivitiesControl(Value<FragmentActivity> activity, Value<Bag> bag, Value<UUID> businessCaseId, Watchdog watchdog) {
		this(activity, bag, watchdog, new BagItem<>(bag, () -> "BusinessCaseEditActivitiesContent", BusinessCaseEditActivitiesContent.class,
				() -> new BusinessCaseEditActivitiesContent(businessCaseId)));
	}

	private BusinessCaseEditActivitiesControl(Value<FragmentActivity> activity, Value<Bag> bag, Watchdog watchdog, BagItem<BusinessCaseEditActivitiesContent> content) {
		// The selection is always -1 and the click handler is empty, so rows only display data. A
		// NULL customer_name or description is shown as an empty string. realization_date is read
		// as a long and converted through SfaDate to a Date for formatting.
		super(new ProgressControl(activity::value, bag, () -> "5e2f8d41-7c3a-4b9e-8f16-a0d4c2e7b953", content, watchdog,
				new DataListControl(activity::value, () -> content.value().data(), () -> -1, p -> { },
						new StandardListItemControl<>(activity::value,
								new DetailsListItemControl<Cursor>(
										new MainRowListItemControl<>(
												new DateString<>(activity::value, c -> new SfaDate(c.getLong(c.getColumnIndex("realization_date"))).toDate()),
												c -> c.isNull(c.getColumnIndex("customer_name")) ? "" : c.getString(c.getColumnIndex("customer_name"))),
										new InfoTextListItemControl<>(c -> c.isNull(c.getColumnIndex("description")) ? "" : c.getString(c.getColumnIndex("description"))))))));
	}
}

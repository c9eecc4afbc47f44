/*
 * Lists active business cases with their type, current phase, org unit and customer, narrowed by a
 * BusinessCaseCustomFilter. load fills a SQL template by replacing %placeholder% tokens with
 * conditions from the filter and runs it into a cursor. The nested Control reads that cursor
 * directly and shows each case as a row colored by its phase, and clear closes the cursor. Rows
 * are ordered by newest created first, then by expected closing date, with id breaking ties.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.fragment.app.FragmentActivity;

import com.j256.ormlite.stmt.StatementBuilder;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.dashboard.ui.CursorColor;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.common.DataListControl.SelectedItem;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;
import cz.solmetro.sfa.entities.CustomerDescriptionInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

final class BusinessCaseSectionContent implements ControlContent {

	/**
	 * Initializes a new instance of the {@link BusinessCaseSectionContent} class.
	 */
	public BusinessCaseSectionContent(BusinessCaseCustomFilter filter) {
		this.filter = filter;
		// Starts empty and without columns, so clear() can run before the first load.
		cursor = new MatrixCursor(new String[] {});
	}

	private final BusinessCaseCustomFilter filter;

	/**
	 * Read directly by the nested Control through selectedBusinessCase.value().cursor, so it is
	 * replaced on each load.
	 */
	private Cursor cursor;

	@Override
	public void load() throws Exception {
		// Only 1 limits the list to phases of type IN_PROGRESS; any other value adds no phase-type
		// condition.
		int openOnly = filter.openOnly().value();

		// @formatter:off
		String select = 
				"SELECT\n" +
				"	BC.id AS id,\n" + 				
				"	BC.name AS name,\n" + 				
				"	BC.nominal_revenue AS nominal_revenue,\n" + 
				"	BCP.color AS phase_color,\n" + 				
				"	BCT.name AS type_name,\n" + 
				"	BCP.name AS phase_name,\n" + 				
				"	OU.name AS org_unit_name,\n" + 
				"	C.name AS customer_name,\n" + 
				"	C.street AS customer_address_street,\n" + 
				"	C.address_land_registry_number AS customer_address_land_registry_number,\n" + 
				"	C.address_house_number AS customer_address_house_number,\n" + 
				"	C.city AS customer_address_city\n" + 
				"FROM\n" + 				
				"	tblBusinessCase BC\n" + 
				"	JOIN tblBusinessCaseType BCT ON BCT.id = BC.type_id\n" + 
				"	JOIN tblBusinessCasePhase BCP ON BCP.id = BC.current_phase_id\n" + 
				"	JOIN tblOrgUnit OU ON OU.id = BC.org_unit_id\n" + 
				"	JOIN tblCustomer C ON C.id = BC.customer_id\n" + 
				"%segment_id_join%" +
				"WHERE\n" + 
				"	BC.state = 'A'\n" + 
				"%open_only%" +	
				"%owner_id%" +
				"%segment_id_where%" +
				"%phase_id%" +
				"%closed_date_from%" +
				"%closed_date_to%" +
				"ORDER BY\n" + 
				"	BC.created_datetime DESC,\n" + 
				"	BC.expected_closing_date,\n" + 
				"	BC.id";

		// quoted, comma separated list of the selected phases
		StringBuilderEx phaseIds = new StringBuilderEx();
		// phaseIds stays empty when phaseId is null or holds no ids, and then the phase condition
		// is left out; two ids yield 'id1', 'id2'.
		phaseIds.setSeparator(", ");
		if (filter.phaseId().value() != null) {
			for (UUID phaseId : filter.phaseId().value()) {
				phaseIds.append("'" + phaseId + "'");
			}
		}
			
		// The owner condition keeps only cases of one org unit. The segment join and condition
		// keep customers in the chosen segment or any segment whose hierarchy_path starts with its
		// path. Both closed-date bounds are inclusive and compare only the date part, formatted as
		// yyyy-MM-dd. When either date bound is set, a case with a null closed_datetime is
		// dropped, since date(NULL) compares as NULL.
		select = select
			.replace(
					"%open_only%",
					openOnly == 1 ? ("	AND BCP.phase_type = '" + BusinessCasePhaseType.IN_PROGRESS.getValue() + "'\n") : "")
			.replace(
					"%owner_id%",
					filter.ownerId().value() == null ? "" : "	AND BC.org_unit_id = '" + filter.ownerId().value() + "'\n")
			.replace(
					"%segment_id_join%",
					filter.segmentId().value() == null ? "" : "	LEFT JOIN tblCustomerSegment CS ON CS.id = C.segment_id\n")
			.replace(
					"%segment_id_where%",
					filter.segmentId().value() == null ? "" : ("	AND CS.hierarchy_path LIKE (SELECT hierarchy_path FROM tblCustomerSegment WHERE id = '" + filter.segmentId().value() + "') || '%'\n"))
			.replace(
					"%phase_id%",
					phaseIds.length() == 0 
						? ""
						: ("	AND BCP.id IN (" + phaseIds + ")\n"))
			.replace(
					"%closed_date_from%",
					filter.closedFrom().value() == null 
						? ""
						: ("	AND date(BC.closed_datetime) >= '" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(filter.closedFrom().value().toDate()) + "'\n"))
			.replace(
					"%closed_date_to%",
					filter.closedTo().value() == null 
						? ""
						: ("	AND date(BC.closed_datetime) <= '" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(filter.closedTo().value().toDate()) + "'\n"))
				;
		// @formatter:on

		cursor = DbAdapter.getInstance().getDb().getCursor(select, StatementBuilder.StatementType.SELECT);
	}

	/**
	 * Closes the cursor; a new load is needed before the list reads data again.
	 */
	@Override
	public void clear() throws Exception {
		cursor.close();
	}

	/**
	 * The first row shows the case name and org unit, the second the customer name and address
	 * with the nominal revenue, and the third the type and phase names. The item uses the
	 * handshake icon, colored from the phase_color column with R.color.gray01 as the given
	 * default. The activated position supplier always returns -1.
	 */
	public final static class Control extends ControlWrap {

		/**
		 * Initializes a new instance of the {@link Control} class.
		 */
		public Control(Value<FragmentActivity> activity, Procedure<SelectedItem> selected, Value<BusinessCaseSectionContent> selectedBusinessCase) {
			super(new DataListControl(
					// context
					activity::value,
					// data
					() -> selectedBusinessCase.value().cursor,
					// activated item position
					() -> -1,
					// selected item action
					selected,
					// list item
					new StandardListItemControl<>(
							// context
							activity::value,
							// list item
							new EntityStateListItemControl<>(
									// list item
									new DetailsListItemControl<>(
											// main row
											new MainRowListItemControl<>(
													cursor -> cursor.getString(cursor.getColumnIndex("name")),
													cursor -> cursor.getString(cursor.getColumnIndex("org_unit_name")))
											// info
											,
											new InfoRowListItemControl<>(
													new CustomerDescriptionInfo<>(
															cursor -> cursor.getString(cursor.getColumnIndex("customer_name")),
															cursor -> cursor.getString(cursor.getColumnIndex("customer_address_street")),
															cursor -> cursor.getString(cursor.getColumnIndex("customer_address_land_registry_number")),
															cursor -> cursor.getString(cursor.getColumnIndex("customer_address_house_number")),
															cursor -> cursor.getString(cursor.getColumnIndex("customer_address_city"))),
													new Money<>(cursor -> new SfaDecimal(cursor.getString(cursor.getColumnIndex("nominal_revenue"))))),
											// info
											new InfoRowListItemControl<>(
													cursor -> cursor.getString(cursor.getColumnIndex("type_name")),
													cursor -> cursor.getString(cursor.getColumnIndex("phase_name")))),
									// context
									activity::value,
									// icon
									R.drawable.ic_handshake,
									// color
									new CursorColor(activity::value, "phase_color", R.color.gray01))

					// end of item list
					)));
		}
	}
}

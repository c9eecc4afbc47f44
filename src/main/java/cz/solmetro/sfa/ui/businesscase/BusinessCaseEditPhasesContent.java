/*
 * Loads the active phase change log entries of one business case, joined to their phase names, and
 * the nested Control lists them. load replaces the cursor with a new query result, clear closes
 * it, and data exposes the current cursor to the list. Each row shows the phase name with its
 * probability as a percentage, and the period from valid_from to valid_to.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.amber.utils.TextUtils;

import java.util.UUID;

/**
 * The phase change log of a business case, newest first.
 */
final class BusinessCaseEditPhasesContent implements ControlContent {
	private final Value<UUID> businessCaseId;
	/**
	 * A column-less empty cursor until the first load.
	 */
	private Cursor data = new MatrixCursor(new String[0]);

	public BusinessCaseEditPhasesContent(Value<UUID> businessCaseId) {
		this.businessCaseId = businessCaseId;
	}

	public Cursor data() {
		return data;
	}

	@Override
	public void load() throws Exception {
		UUID id = businessCaseId.value();
		// The inner join drops entries whose phase is missing from tblBusinessCasePhase. Sorting
		// by valid_from and then valid_to, both descending, puts the latest change first.
		data = DbAdapter.getInstance().getDb().getReadableDatabase().rawQuery(
				"SELECT PCL.id AS id, BCP.name AS phase_name, PCL.probability AS probability, PCL.valid_from AS valid_from, PCL.valid_to AS valid_to\n" +
				"FROM tblBusinessCasePhaseChangeLog PCL JOIN tblBusinessCasePhase BCP ON BCP.id = PCL.phase_id\n" +
				"WHERE PCL.business_case_id = ? AND PCL.state = 'A'\n" +
				"ORDER BY PCL.valid_from DESC, PCL.valid_to DESC",
				new String[] {String.valueOf(id)});
	}

	@Override
	public void clear() {
		data.close();
	}

	/**
	 * A row per change: the phase with its probability, and the period it was valid.
	 */
	public static final class Control extends ControlWrap {
		/**
		 * The stored probability is divided by 100 before formatPercent, so a stored 75 is passed
		 * as 0.75. valid_from and valid_to are read as longs into SfaDate for the range text. The
		 * info row's second text is always empty, and row clicks do nothing.
		 */
		public Control(Value<Context> context, Value<BusinessCaseEditPhasesContent> content) {
			super(new DataListControl(context, () -> content.value().data(), () -> -1, p -> { },
					new StandardListItemControl<>(context,
							new DetailsListItemControl<Cursor>(
									new MainRowListItemControl<>(c -> c.getString(c.getColumnIndex("phase_name")),
											c -> TextUtils.formatPercent(new SfaDecimal(c.getString(c.getColumnIndex("probability"))).divide(100))),
									new InfoRowListItemControl<>(
											new SfaDateRangeString<>(context, c -> new SfaDate(c.getLong(c.getColumnIndex("valid_from"))),
													c -> new SfaDate(c.getLong(c.getColumnIndex("valid_to")))),
											c -> "")))));
		}
	}
}

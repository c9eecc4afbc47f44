/*
 * Maps a code-table row of tblAcquisitionResultReason and adds the result type its reasons belong
 * to. The type is stored through SfaEnumType and filled from server JSON after the base code-table
 * fields.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.SfaEnumType;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reason of an acquisition (or business case) result, of one result type.
 */
@DatabaseTable(tableName = "tblAcquisitionResultReason")
public class AcquisitionResultReason extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "reason_type", persisterClass = SfaEnumType.class)
	private AcquisitionResultReasonType _reasonType;

	public AcquisitionResultReasonType getReasonType() { return _reasonType; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		super.updateFromJson(json);
		// Passes true, the flag other entities use for their nullable columns, which matches
		// canBeNull on this column; setNotChanged runs only after every field has been read.
		_reasonType = JsonUtility.GetEnum(json, "ReasonType", true, AcquisitionResultReasonType.class);
		setNotChanged();
	}
}

/*
 * Maps a store check's settings. They are filled from the server's JSON on top of the code-table
 * fields that the base class reads. Getters expose the questionnaire id, the photo-processing flag
 * and the optional photo limits.
 */
package cz.solmetro.sfa.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.JsonUtility;
import cz.solmetro.sfa.entities.base.CodeTableBase;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Definition of a store check: its questionnaire, photo limits and whether photos may be evaluated on the server.
 */
@DatabaseTable(tableName = "tblStoreCheck")
public class StoreCheck extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	@DatabaseField(canBeNull = true, columnName = "questionnaire_id")
	private UUID _questionnaireId;
	/**
	 * This is a primitive boolean even though the column is nullable, so it reads false whenever
	 * no value has been set.
	 */
	@DatabaseField(canBeNull = true, columnName = "server_side_photo_processing")
	private boolean _serverSidePhotoProcessing;
	/**
	 * Boxed, like the image quality below, so an unset limit stays null rather than reading as 0.
	 */
	@DatabaseField(canBeNull = true, columnName = "photo_max_resolution")
	private Integer _photoMaxResolution;
	@DatabaseField(canBeNull = true, columnName = "image_quality")
	private Integer _imageQuality;

	public UUID getQuestionnaireId() { return _questionnaireId; }
	public boolean getServerSidePhotoProcessing() { return _serverSidePhotoProcessing; }
	public Integer getPhotoMaxResolution() { return _photoMaxResolution; }
	public Integer getImageQuality() { return _imageQuality; }

	@Override
	public void updateFromJson(JSONObject json) throws JSONException, SQLException, SfaException
	{
		// The base class reads its own fields first, and the lines below then add this class's
		// fields.
		super.updateFromJson(json);
		_questionnaireId = JsonUtility.GetUUID(json, "QuestionnaireId", true);
		// Boolean.TRUE.equals turns a missing or null value into false; only an explicit true
		// gives true.
		_serverSidePhotoProcessing = Boolean.TRUE.equals(JsonUtility.GetBoolean(json, "ServerSidePhotoProcessing", true));
		_photoMaxResolution = JsonUtility.GetInteger(json, "PhotoMaxResolution", true);
		_imageQuality = JsonUtility.GetInteger(json, "ImageQuality", true);
		// Runs last, after every field has been assigned from the JSON, so the changed state is
		// reset only once the whole row has been applied.
		setNotChanged();
	}
}

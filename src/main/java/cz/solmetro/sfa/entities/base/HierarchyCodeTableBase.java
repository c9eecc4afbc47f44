/*
 * Extends the catalogue row with a parent id, the row's own index in the tree, the stored path and
 * a hierarchy name, each with a setter that reports the old and new value to requestUpload. The
 * level is not stored but computed from the path by HierarchyUtils on every call. updateFromJson
 * lets CodeTableBase read the shared keys first, then fills the tree fields and calls
 * setNotChanged again. The nested Json extends the base Json, so one object carries both sets of
 * values.
 */
package cz.solmetro.sfa.entities.base;

import com.j256.ormlite.field.DatabaseField;

import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.utils.HierarchyUtils;
import cz.solmetro.amber.utils.JsonUtility;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catalogue row placed in a tree. The path holds the hierarchy indexes of the row and its
 * ancestors, e.g. "/5/12/" for row 12 under row 5.
 */
public abstract class HierarchyCodeTableBase extends CodeTableBase
{
	private static final long serialVersionUID = 1L;

	public static class Fields extends CodeTableBase.Fields
	{
		public static final String PARENT_ID = "parent_id";
		public static final String HIERARCHY_INDEX = "hierarchy_index";
		public static final String HIERARCHY_PATH = "hierarchy_path";
		public static final String HIERARCHY_NAME = "hierarchy_name";
	}

	@DatabaseField(canBeNull = true, columnName = Fields.PARENT_ID, index = true)
	private UUID _parentId;

	/**
	 * Primitive and non-null in the table, so a row without an index holds 0.
	 */
	@DatabaseField(canBeNull = false, columnName = Fields.HIERARCHY_INDEX)
	private int _hierarchyIndex;

	@DatabaseField(canBeNull = true, columnName = Fields.HIERARCHY_PATH)
	private String _hierarchyPath;

	@DatabaseField(canBeNull = true, columnName = Fields.HIERARCHY_NAME)
	private String _hierarchyName;

	public UUID getParentId()
	{
		return _parentId;
	}

	public void setParentId(UUID parentId)
	{
		requestUpload(_parentId, parentId);
		_parentId = parentId;
	}

	public int getHierarchyIndex()
	{
		return _hierarchyIndex;
	}

	public void setHierarchyIndex(int hierarchyIndex)
	{
		requestUpload(_hierarchyIndex, hierarchyIndex);
		_hierarchyIndex = hierarchyIndex;
	}

	public String getHierarchyPath()
	{
		return _hierarchyPath;
	}

	public void setHierarchyPath(String hierarchyPath)
	{
		requestUpload(_hierarchyPath, hierarchyPath);
		_hierarchyPath = hierarchyPath;
	}

	public String getHierarchyName()
	{
		return _hierarchyName;
	}

	public void setHierarchyName(String hierarchyName)
	{
		requestUpload(_hierarchyName, hierarchyName);
		_hierarchyName = hierarchyName;
	}

	public int getHierarchyLevel()
	{
		// Recomputed from _hierarchyPath on every call, so it follows setHierarchyPath; changing
		// only the parent id does not change it.
		return HierarchyUtils.getLevelFromHierarchyPath(_hierarchyPath);
	}

	@Override
	public void updateFromJson(JSONObject object) throws JSONException, SQLException, SfaException
	{
		// Sets id, code, name, description and state and calls setNotChanged; the tree fields are
		// assigned afterwards, which is why setNotChanged is called a second time.
		super.updateFromJson(object);
		_parentId = JsonUtility.GetUUID(object, "ParentId", true);
		Integer index = JsonUtility.GetInteger(object, "HierarchyIndex", true);
		// Assigning a null Integer to the int field would throw NullPointerException, so a missing
		// or null HierarchyIndex becomes 0.
		_hierarchyIndex = index == null ? 0 : index;
		_hierarchyPath = JsonUtility.GetString(object, "HierarchyPath", true);
		_hierarchyName = JsonUtility.GetString(object, "HierarchyName", true);
		setNotChanged();
	}

	@Override
	public Object getJsonData()
	{
		return new Json(this);
	}

	public static class Json extends CodeTableBase.Json
	{
		public final UUID parentId;
		public final int hierarchyIndex;
		public final String hierarchyPath;
		public final String hierarchyName;

		public Json(HierarchyCodeTableBase entity)
		{
			// Fills the SfaEntity.Json values and code, name, description and state before the
			// tree fields are copied.
			super(entity);
			parentId = entity.getParentId();
			hierarchyIndex = entity.getHierarchyIndex();
			hierarchyPath = entity.getHierarchyPath();
			hierarchyName = entity.getHierarchyName();
		}
	}
}

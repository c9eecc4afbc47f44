package cz.solmetro.amber.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "tblUser")
public class User extends SfaEntity {
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "login_name", index = true)
    private String _loginName;
    @DatabaseField(columnName = "name")
    private String _name;
    @DatabaseField(columnName = "state", persisterClass = cz.solmetro.amber.dao.SfaEnumType.class)
    private EntityState _state = EntityState.Active;

    public String getLoginName() { return _loginName; }
    public String getName() { return _name; }
    public EntityState getState() { return _state; }

    /**
     * The user whose login name is the synchronization user name, or null before the first sync.
     */
    public static User getCurrent() {
        try {
            return cz.solmetro.amber.Application.getInstance().getDao(User.class).getDbDao().queryBuilder()
                    .where().eq("login_name", new com.j256.ormlite.stmt.SelectArg(cz.solmetro.amber.common.SfaPreferences.getUsername()))
                    .queryForFirst();
        } catch (java.sql.SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    public static UUID getCurrentId() {
        User user = getCurrent();
        return user == null ? null : user.getId();
    }

    public boolean hasPermission(UUID permissionId) {
        return hasPermission(permissionId, null);
    }

    /**
     * True when the permission is granted; with an org unit given, granted there or everywhere.
     */
    public boolean hasPermission(UUID permissionId, UUID orgUnitId) {
        try {
            com.j256.ormlite.stmt.Where<PermissionAssignment, UUID> where = cz.solmetro.amber.Application.getInstance()
                    .getDao(PermissionAssignment.class).getDbDao().queryBuilder().where();
            if (orgUnitId == null) {
                where.and(where.eq("user_id", getId()), where.eq("permission_id", permissionId));
            } else {
                where.and(where.eq("user_id", getId()), where.eq("permission_id", permissionId),
                        where.or(where.isNull("org_unit_id"), where.eq("org_unit_id", orgUnitId)));
            }
            return where.countOf() > 0;
        } catch (java.sql.SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * As hasPermission(permissionId, orgUnitId), in the tenant's database.
     */
    public boolean hasPermission(UUID permissionId, UUID orgUnitId, ITenant tenant) {
        return cz.solmetro.amber.Application.getInstance().getDao(PermissionAssignment.class).getCountOf(new IClause[] {
                new EqualFilter("user_id", getId()), new EqualFilter("permission_id", permissionId),
                orgUnitId == null ? null : new OrFilter(new NullableFilter("org_unit_id", true),
                        new EqualFilter("org_unit_id", orgUnitId)) }, tenant) > 0;
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public void updateFromJson(JSONObject json) throws JSONException {
        setId(JsonUtility.GetUUID(json, "Id", false));
        _loginName = JsonUtility.GetString(json, "LoginName", true);
        _name = JsonUtility.GetString(json, "Name", true);
        _state = JsonUtility.GetEnum(json, "State", true, EntityState.class);
    }
}

package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.dao.ISfaDao;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the rows of one table changed since the tenant's last row version, page by page. Each row updates the
 * stored entity of its id, or a new one, which is saved; the DAO then gets all the loaded entities.
 */
public class TableDataStep extends TenantBaseStep {
	private final Class<SfaEntity> _type;

	public TableDataStep(SyncBlock parentBlock, ITenant tenant, Class<SfaEntity> type) {
		super(parentBlock, tenant);
		_type = type;
	}

	@Override
	public String getName(Context ctx) {
		return _type.getSimpleName();
	}

	@Override
	protected void executeForTenant() throws Exception {
		ISfaDao<SfaEntity> dao = getDao(_type);
		String table = Application.getInstance().getServerType(_type);
		UUID sessionId = getSyncManager().getSessionId(getTenant());
		long lastRowVersion = getSyncManager().getLastRowVersion(getTenant());
		List<SfaEntity> loaded = new ArrayList<>();
		int page = 1;
		JSONObject data;
		do {
			data = getServerService().getTableData(sessionId, getTenant(), table, page++, lastRowVersion, this);
			JSONArray rows = data.getJSONArray("Rows");
			List<SfaEntity> entities = new ArrayList<>(rows.length());
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				SfaEntity entity = dao.load(UUID.fromString(row.getString("Id")), getTenant());
				if (entity == null) {
					entity = _type.getDeclaredConstructor().newInstance();
				}
				entity.updateFromJson(row);
				entity.updatedFromJson(true);
				entities.add(entity);
			}
			dao.save(entities, getTenant());
			loaded.addAll(entities);
		} while (data.getBoolean("HasNextPage"));
		dao.loadedFromJson(loaded);
	}
}

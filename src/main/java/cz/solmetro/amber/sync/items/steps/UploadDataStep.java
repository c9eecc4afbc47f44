package cz.solmetro.amber.sync.items.steps;

import android.content.Context;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.UploadableEntity;
import cz.solmetro.amber.sync.items.blocks.SyncBlock;

import flexjson.JSONSerializer;
import flexjson.transformer.Transformer;

import java.util.List;
import java.util.Map;

/**
 * Uploads changed entities of one type as {"<server type>": [entity data...]}; once the server has them, each
 * entity finishes its upload and is saved.
 */
public class UploadDataStep extends TenantBaseStep {
	private final Class<UploadableEntity> _type;
	private final List<UploadableEntity> _entities;

	public UploadDataStep(SyncBlock parentBlock, ITenant tenant, Class<UploadableEntity> type, List<UploadableEntity> entities) {
		super(parentBlock, tenant);
		_type = type;
		_entities = entities;
	}

	@Override
	public String getName(Context ctx) {
		return ctx.getString(R.string.sync_upload_entities, _type.getSimpleName(), _entities.size());
	}

	@Override
	protected void executeForTenant() throws Exception {
		getServerService().uploadData(getSyncManager().getSessionId(getTenant()), getTenant(), createData(_type, _entities), this);

		for (UploadableEntity entity : _entities) {
			entity.finishUpload();
		}
		getDao(_type).save(_entities, getTenant());
	}

	/**
	 * The upload of entities of one type: {"<server type>": [entity data...]}, values written by the application's
	 * JSON transformers.
	 */
	public static String createData(Class<? extends UploadableEntity> type, List<? extends UploadableEntity> entities) {
		JSONSerializer serializer = new JSONSerializer().exclude("*.class");
		for (Map.Entry<Class<?>, Transformer> entry : Application.getInstance().getJsonTransformers().entrySet()) {
			serializer.transform(entry.getValue(), entry.getKey());
		}
		StringBuilder data = new StringBuilder("{").append(serializer.serialize(Application.getInstance().getServerType(type))).append(": [");
		for (int i = 0; i < entities.size(); i++) {
			data.append(i == 0 ? "" : ", ").append(serializer.serialize(entities.get(i).getJsonData()));
		}
		return data.append("]}").toString();
	}
}

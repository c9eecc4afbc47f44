/*
 * Collects path parts and query values through chained calls. build then looks up the selected
 * server and assembles the URL. The query map keeps insertion order, and setting a name twice
 * replaces its value but keeps its first position. Uri.Builder encodes each path segment and query
 * value.
 */
package cz.solmetro.amber.sync.server;

import android.net.Uri;
import android.os.Build;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.ITenant;
import cz.solmetro.amber.entities.ServerSelection;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the URL of a sync server action: {server}/{service}/{action}/{parameter1...}/{sessionId}/{parameter2}?{query},
 * where the server is the selected server instance and the query names the tenant and the other values.
 */
public class UrlBuilder {
	public static final String DEFAULT_SERVICE = "sync";

	private final String _action;
	private final ITenant _tenant;
	/**
	 * Path segments placed right after the action, in the order added. setIndex also adds to this
	 * list.
	 */
	private final List<String> _parameters1 = new ArrayList<>();
	private final Map<String, String> _query = new LinkedHashMap<>();
	private String _service = DEFAULT_SERVICE;
	/**
	 * Session id as a path segment, placed between the first parameters and parameter2. A null
	 * value omits it.
	 */
	private String _sessionId;
	private String _parameter2;

	public UrlBuilder(String action, ITenant tenant) {
		_action = action;
		_tenant = tenant;
	}

	/**
	 * The service part of the URL; null keeps the default.
	 */
	public UrlBuilder baseUrl(String service) {
		_service = service == null ? DEFAULT_SERVICE : service;
		return this;
	}

	public UrlBuilder addParameter1(String value) {
		_parameters1.add(value);
		return this;
	}

	public UrlBuilder setParameter2(String value) {
		_parameter2 = value;
		return this;
	}

	public UrlBuilder setIndex(String index) {
		return addParameter1(index);
	}

	public UrlBuilder includeSessionId(UUID sessionId) {
		// Calls toString, so a null UUID throws here.
		return includeSessionId(sessionId.toString());
	}

	public UrlBuilder includeSessionId(String sessionId) {
		_sessionId = sessionId;
		return this;
	}

	/**
	 * The session as a query value instead of a path part.
	 */
	public UrlBuilder withSessionId(UUID sessionId) {
		// Uses the query name sessionId, so calling both this and includeSessionId puts the
		// session in both the path and the query.
		return query("sessionId", sessionId);
	}

	public UrlBuilder includeUserName(String userName) {
		return query("user", userName);
	}

	public UrlBuilder includeClientPlatform() {
		return query("platform", "Android");
	}

	public UrlBuilder includeClientAppModule() {
		return query("module", SfaPreferences.appNamespace);
	}

	public UrlBuilder includeClientAppEdition() {
		return query("edition", Application.getInstance().getPackageName());
	}

	public UrlBuilder includeVersion() {
		return query("version", SfaPreferences.getAppVersionCode());
	}

	public UrlBuilder includeClientDeviceName() {
		return query("device", Build.MANUFACTURER + " " + Build.MODEL);
	}

	public UrlBuilder setSyncMode(char syncMode) {
		return query("syncMode", syncMode);
	}

	public UrlBuilder setLastSyncRowVersion(long rowVersion) {
		return query("lastSyncRowVersion", rowVersion);
	}

	public UrlBuilder setPage(int page) {
		return query("page", page);
	}

	public UrlBuilder withCompleteSyncRowInfo() {
		return query("completeSyncRowInfo", true);
	}

	public URL build() throws Exception {
		Application app = Application.getInstance();
		// The server is looked up on every build, so a change of the selected server affects URLs
		// built afterwards.
		String server = app.get(ServerSelection.Source.class).apply(app).getSelected().getUrl();
		// Example: base b, action start, parameter1 x, session s, parameter2 y and page 2 give
		// b/sync/start/x/s/y?tenant=<id>&page=2.
		Uri.Builder uri = Uri.parse(server).buildUpon().appendPath(_service).appendPath(_action);
		for (String parameter : _parameters1) {
			uri.appendPath(parameter);
		}
		if (_sessionId != null) {
			uri.appendPath(_sessionId);
		}
		if (_parameter2 != null) {
			uri.appendPath(_parameter2);
		}
		// The tenant's id is always the first query value, even when no other value was set.
		uri.appendQueryParameter("tenant", _tenant.getId().toString());
		for (Map.Entry<String, String> entry : _query.entrySet()) {
			uri.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return new URL(uri.build().toString());
	}

	private UrlBuilder query(String name, Object value) {
		// String.valueOf turns each value into text, for example true into "true" and 12 into
		// "12". A null value becomes the text "null".
		_query.put(name, String.valueOf(value));
		return this;
	}
}

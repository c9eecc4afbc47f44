/*
 * Carries out one CustomerIcoUniqueCheckResolverOil request against the sync server and wraps the
 * outcome in an EntityResult. value() runs the steps in order: a connectivity check, a ping, then
 * the custom request. The first failing step decides the error text. Only the request and parsing
 * step can throw out of value(); the loader catches that. The result is built the same way whether
 * it is called from a loader or elsewhere, because the context is supplied lazily through a Value.
 */
package cz.solmetro.sfa.ui.automax;

import android.content.Context;

import androidx.annotation.Nullable;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.UrlBuilder;
import cz.solmetro.amber.sync.server.utils.ReconnectionCounterProvider;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.NetUtils;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.automax.CustomerIcoUniqueCheckResolverOilResponse;

import java.util.UUID;

import org.json.JSONObject;

public class CustomerIcoUniqueCheckResolverOilProcess implements Value<EntityResult<CustomerIcoUniqueCheckResolverOilResponse>>{

    /**
     * Used for both the connect and the read timeout, so each can wait up to ten seconds.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 10_000;

    private final Value<Context> context;
    private final String ico;
    private final UUID customerId;

    public CustomerIcoUniqueCheckResolverOilProcess(Value<Context> context, String ico, @Nullable UUID customerId){
        this.context = context;
        this.ico = ico;
        this.customerId = customerId;
    }

    @Override
    public EntityResult<CustomerIcoUniqueCheckResolverOilResponse> value() throws Exception{
        // The context is read once and reused for every result builder below.
        Context c = this.context.value();
        // When offline, no server object is created and no request is made.
        if(!NetUtils.isOnline(c)){
            return new EntityResult.Builder<CustomerIcoUniqueCheckResolverOilResponse>(c)
                    .setResultType(Result.ResultType.ERROR)
                    .setDescription(R.string.internet_connection_failed)
                    .build();
        }
        // The server object is created fresh for each call, with the current stored credentials.
        RemoteServerService rss = new RemoteServerService(c, new ReconnectionCounterProvider(), null, SfaPreferences.getUsername(), SfaPreferences.getPassword());
        rss.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT_MS);
        rss.setReadTimeout(DEFAULT_CONNECTION_TIMEOUT_MS);
        try{
            // The ping is done first so an unreachable server gives the specific
            // sync_server_not_found message instead of the generic error the loader would produce.
            rss.ping(DbAdapter.getInstance().getCurrent(), null);
        }
        catch(Exception e){
            return new EntityResult.Builder<CustomerIcoUniqueCheckResolverOilResponse>(c)
                    .setResultType(Result.ResultType.ERROR)
                    .setDescription(R.string.sync_server_not_found)
                    .build();
        }

        // The body holds SearchIco and AllowedCustomerId. When customerId is null, JSONObject.put
        // removes the AllowedCustomerId key, so it is left out of the body entirely. A
        // JSONException from put or a failed request propagates to the caller.
        JSONObject answer =
            rss.customRequest(
                new UrlBuilder("CustomRequest", DbAdapter.getInstance().getCurrent())
                        .setIndex("CustomerIcoUniqueCheckResolverOil")
                        .build(),
            new JSONObject()
                .put("SearchIco", this.ico)
                .put("AllowedCustomerId", this.customerId)
                .toString(),
            null
        );

        // The raw answer is logged under the loader's class name, not this class's.
        LogMessage.logInfo(CustomerIcoUniqueCheckResolverOilLoader.class.getSimpleName(), answer.toString());
        // On success only the entity is set, built from the parsed JSONObject; no result type is
        // set here.
        return new EntityResult.Builder<CustomerIcoUniqueCheckResolverOilResponse>(c)
                .setEntity(new CustomerIcoUniqueCheckResolverOilResponse(answer))
                .build();
    }
}

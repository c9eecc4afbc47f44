/*
 * Queries the sync server with CustomerSearchResolverOil for a given ico on a loader's background
 * thread. It checks connectivity first, then pings the server, then sends the request. Each
 * failing stage maps to its own error message, and any exception during the request or parsing
 * becomes unknown_error. The successful answer is logged and wrapped in a
 * CustomerSearchResolverOilResponse built from the answer's JSON text.
 */
package cz.solmetro.sfa.ui.automax;

import android.content.Context;

import cz.solmetro.amber.common.SfaPreferences;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.sync.server.RemoteServerService;
import cz.solmetro.amber.sync.server.UrlBuilder;
import cz.solmetro.amber.sync.server.utils.ReconnectionCounterProvider;
import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.NetUtils;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.automax.CustomerSearchResolverOilResponse;

import org.json.JSONObject;

public class CustomerSearchResolverOilLoader extends AsyncTaskLoaderBase<EntityResult<CustomerSearchResolverOilResponse>>{

    /**
     * Applied to both the connect and the read timeout, so each stage can wait up to ten seconds.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 10_000;

    private final String ico;

    public CustomerSearchResolverOilLoader(Context context, String ico){
        super(context);
        this.ico = ico;
    }

    @Override
    public EntityResult<CustomerSearchResolverOilResponse> loadInBackground(){
        // Returns at once when offline, without creating a server object or making a network call.
        if(!NetUtils.isOnline(this.getContext())){
            return new EntityResult.Builder<CustomerSearchResolverOilResponse>(this.getContext())
                    .setResultType(Result.ResultType.ERROR)
                    .setDescription(R.string.internet_connection_failed)
                    .build();
        }
        RemoteServerService rss = new RemoteServerService(this.getContext(), new ReconnectionCounterProvider(), null, SfaPreferences.getUsername(), SfaPreferences.getPassword());
        rss.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT_MS);
        rss.setReadTimeout(DEFAULT_CONNECTION_TIMEOUT_MS);
        // A failed ping is reported as sync_server_not_found, so the user can tell an unreachable
        // server apart from a failing request.
        try{
            rss.ping(DbAdapter.getInstance().getCurrent(), null);
        }
        catch(Exception e){
            return new EntityResult.Builder<CustomerSearchResolverOilResponse>(this.getContext())
                    .setResultType(Result.ResultType.ERROR)
                    .setDescription(R.string.sync_server_not_found)
                    .build();
        }

        // The body carries only SearchIco. Building the JSON, sending the request and parsing the
        // response all sit inside this try.
        try{
            JSONObject answer =
                    rss.customRequest(
                            new UrlBuilder("CustomRequest", DbAdapter.getInstance().getCurrent())
                                    .setIndex("CustomerSearchResolverOil")
                                    .build(),
                            new JSONObject()
                                    .put("SearchIco", this.ico)
                            .toString(),
                            null
                    );

            LogMessage.logInfo(CustomerSearchResolverOilLoader.class.getSimpleName(), answer.toString());
            // The response is built from the answer's string form rather than from the JSONObject
            // itself.
            return new EntityResult.Builder<CustomerSearchResolverOilResponse>(this.getContext())
                    .setEntity(new CustomerSearchResolverOilResponse(answer.toString()))
                    .build();
        }
        catch(Exception e){
            // Any failure here, including a parsing error in the response constructor, gives the
            // same generic unknown_error result.
            return new EntityResult.Builder<CustomerSearchResolverOilResponse>(this.getContext())
                    .setResultType(Result.ResultType.ERROR)
                    .setDescription(R.string.unknown_error)
                    .build();
        }
    }

}

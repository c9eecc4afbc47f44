/*
 * Runs the CustomerIcoUniqueCheckResolverOil server request on a loader's background thread. All
 * the work is handed to CustomerIcoUniqueCheckResolverOilProcess. Any exception it throws becomes
 * an error result, so the host receives a result instead of a crash.
 */
package cz.solmetro.sfa.ui.automax;

import android.content.Context;

import androidx.annotation.Nullable;

import cz.solmetro.amber.ui.base.AsyncTaskLoaderBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.automax.CustomerIcoUniqueCheckResolverOilResponse;

import java.util.UUID;

public class CustomerIcoUniqueCheckResolverOilLoader extends AsyncTaskLoaderBase<EntityResult<CustomerIcoUniqueCheckResolverOilResponse>>{

    private final CustomerIcoUniqueCheckResolverOilProcess process;

    public CustomerIcoUniqueCheckResolverOilLoader(Context context, String ico, @Nullable UUID customerId){
        super(context);
        // The process reads its context through a lambda that returns the context given to this
        // constructor, not the loader's own getContext().
        this.process = new CustomerIcoUniqueCheckResolverOilProcess(() -> context, ico, customerId);
    }

    @Override
    public EntityResult<CustomerIcoUniqueCheckResolverOilResponse> loadInBackground(){
        try{
            return this.process.value();
        }
        catch(final Exception e){
            // Failures the process does not turn into results itself land here as one generic
            // unknown_error result. These include a failed custom request, JSON building or
            // response parsing.
            return new EntityResult.Builder<CustomerIcoUniqueCheckResolverOilResponse>(this.getContext())
                    .setResultType(Result.ResultType.ERROR)
                    .setDescription(R.string.unknown_error)
                    .build();
        }
    }

}

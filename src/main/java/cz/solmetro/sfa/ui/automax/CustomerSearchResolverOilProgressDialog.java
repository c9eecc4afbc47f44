/*
 * Shows a progress dialog titled with the new_branch string while CustomerSearchResolverOilLoader
 * looks up an ico. The result goes to a parent implementing Listener, and then the dialog closes
 * itself. Callers pass the ico through arguments built with Args. onCreateLoader reads those
 * arguments with requireArguments(), so they must be set before the fragment is created.
 */
package cz.solmetro.sfa.ui.automax;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.automax.CustomerSearchResolverOilResponse;

import java.util.Objects;

public class CustomerSearchResolverOilProgressDialog
        extends DialogFragmentBase implements LoaderCallbacks<EntityResult<CustomerSearchResolverOilResponse>>{

    @Override
    public void onCreate(@Nullable Bundle onSavedInstanceState){
        super.onCreate(onSavedInstanceState);
        // Using the fixed loader id 0 makes the LoaderManager reuse a running loader after
        // recreation instead of starting a second search.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle onSavedInstanceState){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.customer_search_resolver_oil_progress_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
        builder.setTitle(R.string.new_branch);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @NonNull
    @Override
    public Loader<EntityResult<CustomerSearchResolverOilResponse>> onCreateLoader(int id, @Nullable Bundle args){
        // Throws if the fragment has no arguments or they lack the ico entry.
        return new CustomerSearchResolverOilLoader(this.getContext(), new Args(this.requireArguments()).ico());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<EntityResult<CustomerSearchResolverOilResponse>> loader, EntityResult<CustomerSearchResolverOilResponse> data){
        // The listener is called first and then the dialog is dismissed, so there is one callback
        // per finished load.
        this.getParent(Listener.class, true).onFinish(this, data);
        this.dismiss();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<EntityResult<CustomerSearchResolverOilResponse>> loader){
    }

    public static interface Listener{
        public void onFinish(CustomerSearchResolverOilProgressDialog parent, EntityResult<CustomerSearchResolverOilResponse> result);
    }

    public static final class Args implements BundleEx{

        /**
         * Prefixed with the class name so the key stays distinct inside a shared arguments Bundle.
         */
        private static final String ICO = Args.class.getName() + ".Ico";

        private final Bundle args;

        public Args(String ico){
            this(new Bundle());
            this.args.putString(ICO, ico);
        }

        /**
         * Package-private, used to read arguments that are already set on the fragment.
         */
        Args(Bundle args){
            this.args = args;
        }

        public String ico(){
            String ico = this.args.getString(ICO);
            // A Bundle without an ico fails here with NullPointerException.
            Objects.requireNonNull(ico);
            return ico;
        }

        @Override
        public Bundle asBundle(){
            // Returns the same Bundle instance that backs this Args.
            return this.args;
        }

    }

}

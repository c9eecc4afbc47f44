/*
 * Shows a blocking progress dialog while CustomerIcoUniqueCheckResolverOilLoader runs. When the
 * loader finishes, it hands the result to a parent implementing Listener and closes itself. The
 * search value and an optional customer id reach the loader through the fragment arguments,
 * written and read by Args. The caller must set arguments built from Args before the fragment is
 * created, because onCreateLoader reads them with requireArguments().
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
import cz.solmetro.sfa.entities.automax.CustomerIcoUniqueCheckResolverOilResponse;

import java.util.Objects;
import java.util.UUID;

public class CustomerIcoUniqueCheckResolverOilProgressDialog
        extends DialogFragmentBase implements LoaderCallbacks<EntityResult<CustomerIcoUniqueCheckResolverOilResponse>>{

    @Override
    public void onCreate(@Nullable Bundle onSavedInstanceState){
        super.onCreate(onSavedInstanceState);
        // Loader id 0 with the LoaderManager means that after a configuration change the running
        // loader is reattached, so the request is not sent again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle onSavedInstanceState){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.customer_ico_unique_check_resolver_oil_progress_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
        builder.setTitle(R.string.customer_check_ic_title);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it, so the user stays on the progress view
        // until the result arrives.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @NonNull
    @Override
    public Loader<EntityResult<CustomerIcoUniqueCheckResolverOilResponse>> onCreateLoader(int id, @Nullable Bundle args){
        // Throws if no arguments were set or the ico entry is missing.
        return new CustomerIcoUniqueCheckResolverOilLoader(this.getContext(), new Args(this.requireArguments()).ico(), new Args(this.requireArguments()).customerId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<EntityResult<CustomerIcoUniqueCheckResolverOilResponse>> loader, EntityResult<CustomerIcoUniqueCheckResolverOilResponse> data){
        // The parent is notified before dismiss(), so the listener receives the result while this
        // fragment is still attached.
        this.getParent(Listener.class, true).onFinish(this, data);
        this.dismiss();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<EntityResult<CustomerIcoUniqueCheckResolverOilResponse>> loader){
    }

    /**
     * Implemented by the parent that receives the finished result, whether it is a success or an
     * error.
     */
    public static interface Listener{
        public void onFinish(CustomerIcoUniqueCheckResolverOilProgressDialog parent, EntityResult<CustomerIcoUniqueCheckResolverOilResponse> result);
    }

    public static final class Args implements BundleEx{

        /**
         * Keys are prefixed with the class name, to keep them from colliding with other entries in
         * the same Bundle.
         */
        private static final String ICO = Args.class.getName() + ".Ico";
        private static final String CUSTOMER_ID = Args.class.getName() + ".CustomerId";

        private final Bundle args;

        public Args(String ico){
            this(ico, null);
        }

        public Args(String ico, @Nullable UUID customerId){
            this(new Bundle());
            this.args.putString(ICO, ico);
            // A null customerId is stored as null, and customerId() then returns null.
            this.args.putSerializable(CUSTOMER_ID, customerId);
        }

        /**
         * Wraps an existing Bundle for reading, as onCreateLoader does with the fragment
         * arguments.
         */
        Args(Bundle args){
            this.args = args;
        }

        public String ico(){
            String ico = this.args.getString(ICO);
            // Fails with NullPointerException if the Bundle carries no ico.
            Objects.requireNonNull(ico);
            return ico;
        }

        @Nullable
        public UUID customerId(){
            return (UUID)this.args.getSerializable(CUSTOMER_ID);
        }

        @Override
        public Bundle asBundle(){
            // Returns the backing Bundle itself, so any later change to it also changes this Args.
            return this.args;
        }

    }

}

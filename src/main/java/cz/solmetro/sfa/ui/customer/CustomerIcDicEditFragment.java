/*
 * Edits a customer's IC and DIC numbers and VAT-payer flag inside a dialog, and passes the typed
 * IC to the ARES button. The fragment loads the customer by the id in its arguments each time it
 * needs it, fills the fields in updateControls, and hands every IC edit to the ARES button. ARES
 * results arrive as local broadcasts, and each one is passed to its details object together with
 * this fragment as the AresResultListener. Dialogs that come in through showDialog wait while the
 * fragment is paused. The enclosing dialog delays closing until an IC uniqueness check finishes,
 * and it calls save() and dismisses only when the IC is unique.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ares.AresResultListener;
import cz.solmetro.sfa.ares.AresServiceDetails;
import cz.solmetro.sfa.ares.AresServiceResult;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.automax.CustomerIcoUniqueCheckResolverOilResponse;
import cz.solmetro.sfa.filters.CustomerAttribute;
import cz.solmetro.sfa.ui.SimpleActivityBase;
import cz.solmetro.sfa.ui.ares.AresButton;
import cz.solmetro.sfa.ui.automax.CustomerIcoUniqueCheckResolverOilProgressDialog;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

public class CustomerIcDicEditFragment extends SimpleActivityBase.SimpleFragmentBase implements ICustomerProvider, AresResultListener {

	private TextView lblIc;
	private EditText txtIc;
	private TextView lblDic;
	private EditText txtDic;
    private LinearLayout pnlDic;
    private LinearLayout pnlIc;
    private AresButton btnAres;
	private CheckBox chbIsVATPayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// register for AresService
		IntentFilter filter = new IntentFilter("cz.solmetro.sfa.ares.AresService.Changed");
		// The receiver stays registered from onCreate to onDestroy, so results can arrive while
		// the fragment is paused; showDialog handles that by holding the dialog until onResume.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(aresReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before showPendingDialog runs, so a dialog queued during the pause
		// is shown now rather than being queued again.
		_activityIsPaused = false;
		if(_pendingDialog != null){
			showPendingDialog();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// While this flag is set, showPendingDialog keeps the dialog queued instead of showing it.
		_activityIsPaused = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate; without it the manager would keep the
		// receiver, and through it this destroyed fragment.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(aresReceiver);
	}

	// receiver for aresService
	private BroadcastReceiver aresReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The extra is cast and used with no null check, so every broadcast with this action
			// must carry the details extra.
			AresServiceDetails details = (AresServiceDetails)intent.getSerializableExtra("cz.solmetro.sfa.ares.AresService.Details");
			details.processResult(CustomerIcDicEditFragment.this);
		}
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.customer_ic_dic_edit_fagment;
	}

	@Override
	protected void findViews(View view) {

	    this.lblIc = (TextView) view.findViewById(R.id.lblIc);
        this.txtIc = (EditText) view.findViewById(R.id.txtIc);

        this.lblDic = (TextView) view.findViewById(R.id.lblDic);
        this.txtDic = (EditText) view.findViewById(R.id.txtDic);

        this.pnlDic = (LinearLayout) view.findViewById(R.id.pnlDic);
        this.pnlIc = (LinearLayout) view.findViewById(R.id.pnlIc);

		this.btnAres = view.findViewById(R.id.btnAres);
        this.chbIsVATPayer = view.findViewById(R.id.chbIsVATPayer);
    }

	@Override
	protected void initControls() {
        txtIc.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // pass the current IC to the ARES button
                btnAres.setIco(txtIc.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
	}

	@Override
	protected void updateControls() {

        // Loads the customer by the id in the fragment arguments; save, getCustomer and the dialog
        // title repeat the same lookup.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());

        CustomerAttribute.IC.updateControl(pnlIc, lblIc, txtIc, customer);
        CustomerAttribute.DIC.updateControl(pnlDic, lblDic, txtDic, customer);

        this.chbIsVATPayer.setChecked(customer.getIsVATPayer());

        // branch customers: IC and DIC are read-only and the ARES button is hidden
        if(customer.getRelationId() != null && customer.getRelationId().equals(CatalogContainer.AutomaxCustomerRelation.BRANCH)){
            this.txtIc.setEnabled(false);
            this.txtDic.setEnabled(false);

            this.btnAres.setVisibility(View.GONE);
        }
	}

	@Override
	public ResultCollection onFinish() {
        // Returns only the validation result and writes nothing; the values are written by save(),
        // which the enclosing dialog calls once the IC uniqueness check reports a unique IC.
        ResultCollection result = saveWithValidation();

        return result;
	}

    private ResultCollection saveWithValidation() {
        ResultCollection result = validate();
        return result;
    }

    private ResultCollection validate() {
	    ResultCollection result = new ResultCollection();
	    // Only the IC is required and an empty DIC passes. The error is set on the field for the
	    // user and added to the result for the caller.
	    if(this.txtIc.getText().toString().isEmpty()){
            this.txtIc.setError(getString(R.string.field_is_required, getString(R.string.ic)));
            result.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.ic)));

        }
        return result;
    }

    private void save() {

        // Copies the checkbox, IC and DIC into a newly loaded customer through CustomerAttribute;
        // it runs from the enclosing dialog's onFinish, not from this fragment's onFinish.
        Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());

        customer.setIsVATPayer(this.chbIsVATPayer.isChecked());

        CustomerAttribute.IC.updateValue(customer, this.txtIc.getText().toString());
        CustomerAttribute.DIC.updateValue(customer, this.txtDic.getText().toString());
    }

    // ARES DIALOG SHOW

	private boolean _activityIsPaused;

	/**
	 * Holds at most one dialog; a second one arriving while paused replaces the first, which is
	 * then never shown.
	 */
	private DialogFragment _pendingDialog;

	@Override
	public void showDialog(AresServiceResult serviceResult, DialogFragment dialog) {
		// there is new dialog to show
		_pendingDialog = dialog;
		showPendingDialog();
	}

	private void showPendingDialog() {

		// Both callers make sure _pendingDialog is set; while paused the dialog simply stays
		// queued for onResume.
		if (!_activityIsPaused) {
			// Setting this fragment as the target lets the dialog reach back to it. The field is
			// cleared after showing so that onResume does not show the same dialog a second time.
			_pendingDialog.setTargetFragment(this, 0);
			// show only when activity is resumed
			_pendingDialog.show(getFragmentManager(), "pendingDialog");
			_pendingDialog = null;
		}
	}

	public void onAresSave() {
		// getCustomer reloads the customer from the DAO, so only the IC from the field is written
		// and saved here, without the DIC or checkbox edits; updateControls then refills the
		// controls from the loaded customer.
		Customer customer = getCustomer();
		customer.setICO(txtIc.getText().toString());
		customer.save();
		updateControls();
	}

	@Override
	public Customer getCustomer() {
		Customer customer = getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId());
		return customer;
	}

	/**
	 * Hosts the edit fragment as a dialog titled with the customer's name and makes closing wait
	 * for an IC uniqueness check run by the progress dialog.
	 */
	public static class CustomerIcDicEditDialog extends SimpleActivityBase.SimpleDialogBase implements CustomerIcoUniqueCheckResolverOilProgressDialog.Listener{

		@Override
		protected String getDialogTitle() {

			return getDao(Customer.class).load(new CustomerArgs(getArguments()).customerId()).getName();
		}

		@Override
		protected SimpleActivityBase.SimpleFragmentBase getFragmentInstance(Fragment ui) {

			CustomerIcDicEditFragment fragment = new CustomerIcDicEditFragment();
			// Sharing the same arguments bundle gives the fragment the same customer id that the
			// title uses.
			fragment.setArguments(getArguments());
			return fragment;
		}

		@Override
        protected boolean beforeDismiss() {
		    CustomerIcoUniqueCheckResolverOilProgressDialog dlg = new CustomerIcoUniqueCheckResolverOilProgressDialog();
            // The cast relies on getFragmentInstance creating a CustomerIcDicEditFragment; the
            // nested class can read that fragment's private txtIc directly.
            dlg.setArguments(new CustomerIcoUniqueCheckResolverOilProgressDialog.Args(
                    ((CustomerIcDicEditFragment)getFragment()).txtIc.getText().toString(),
                    new CustomerArgs(getArguments()).customerId()).asBundle());
		    // Shown as a child of this dialog. This class implements the progress dialog's
		    // Listener, and the outcome is handled in onFinish below.
		    dlg.show(getChildFragmentManager(), "CustomerIcoUniqueCheckResolverOilProgressDialog");

		    // no closing now
		    return false;
        }

		@Override
        public void onFinish(CustomerIcoUniqueCheckResolverOilProgressDialog dialog, EntityResult<CustomerIcoUniqueCheckResolverOilResponse> result) {
            try {
                if (result.isSuccess()) {
                    // success
                    CustomerIcoUniqueCheckResolverOilResponse resp = result.getEntity();
                    if(resp.isIcoUnique()) {
                        // Looks the edit fragment up in pnlContainer and casts it; if that fails,
                        // the catch below shows the unknown-error message.
                        CustomerIcDicEditFragment fragment = (CustomerIcDicEditFragment) getChildFragmentManager().findFragmentById(R.id.pnlContainer);
                        fragment.save();
                        // Dismissing only after save means an exception in save leaves the dialog
                        // open with the error label shown.
                        getDialog().dismiss();
                    }  else {
                        // show error
                        lblError.setText(resp.resultInfoText());
                        lblError.setVisibility(View.VISIBLE);
                    }
                } else {
                    // show error
                    lblError.setText(result.getDescription());
                    lblError.setVisibility(View.VISIBLE);
                    // On a failed check the description is both shown and logged, and the dialog
                    // stays open.
                    LogMessage.logError(result.getDescription());
                }
            } catch (Exception e){
                // Any exception in this handler ends here, including one from the fragment lookup
                // or from save, and the dialog stays open.
                lblError.setText(getString(R.string.unknown_error));
                lblError.setVisibility(View.VISIBLE);
                LogMessage.logException(e);
            }
        }
	}
}

/*
 * Shows the ARES result in a dialog that hosts an AresSubjectFragment and lets the user apply or
 * discard it. newInstance stores the AresSubject in the arguments, and onActivityCreated reads it
 * back and, on first creation, places the child fragment into pnlContainer. The buttons delegate
 * to that child's onSave or onCancel. After a successful save the dialog refreshes a hosting
 * CustomerEditActivity, or saves the customer and notifies a CustomerIcDicEditFragment target,
 * then closes; the customer comes from a parent ICustomerProvider or from the target fragment.
 */
package cz.solmetro.sfa.ares;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.customer.CustomerEditActivity;
import cz.solmetro.sfa.ui.customer.CustomerIcDicEditFragment;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

public class AresSubjectDialog extends DialogFragmentBase implements ICustomerProvider, View.OnClickListener {

	private AresSubject _aresSubject;
	
	@IView
	private Button btnApply;
	@IView
	private Button btnCancel;
	@IView
	private TextView lblError;
	
	/**
	 * @param aresSubject - Data nactena z ares funkce
	 */
	public static AresSubjectDialog newInstance(AresSubject aresSubject) {
		
		Bundle args = new Bundle();
		// This key must match the one read back in onActivityCreated.
		args.putSerializable("cz.solmetro.sfa.ares.AresSubjectFragment.AresSubject", aresSubject);
		AresSubjectDialog dialog = new AresSubjectDialog();
		dialog.setArguments(args);
		return dialog;
		
	}

	@Override
	public void onResume() {
		
		//Nastavi velikost v pripade tabletu
		Dialog dialog = getDialog();
		
		// getDialog returns null when the fragment is not shown as a dialog, and then no resizing
		// is done.
		if (dialog != null) {
			
			DisplayMetrics metrics = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
			float x = 1f;
			
			// On a 1600-pixel-wide tablet the width becomes round(1600 * 0.75) = 1200; elsewhere
			// the dialog takes the full screen width.
			if (TabletUtils.isTablet(this.getActivity())){
				x = 0.75f;
			}
	
			int dialogWidth = Math.round(metrics.widthPixels * x);
			// The current height is kept, so only the width changes.
			int dialogHeight = dialog.getWindow().getAttributes().height;
			dialog.getWindow().setLayout(dialogWidth, dialogHeight);
			
		}
		
		super.onResume();
		
	}
	
	@Override
	protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup dialogContainer, Bundle savedInstanceState) {
		
		super.onConfigureView(view, inflater, dialogContainer, savedInstanceState);

		// Listeners are attached after the base configuration has run.
		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		_aresSubject = (AresSubject) args.getSerializable("cz.solmetro.sfa.ares.AresSubjectFragment.AresSubject");
		
		// On recreation the child fragment manager restores AresSubjectFragment itself, so it is
		// not replaced again.
		if (savedInstanceState == null) {
			initializeLayout();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.ares_load_data_success_info);
		return dialog;
		
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.ares_subject_dialog;
	}
	
	@Override
	public Customer getCustomer() {
		return getCustomerFromParent();
	}
	
	@Override
	public void onClick(View view) {
		
		log("onClick");
		
		// Both buttons share this listener and are told apart by view id.
		if (view.getId() == btnApply.getId()) {
			onApplyButtonClick();
		}
		else if (view.getId() == btnCancel.getId()) {
			onCancelButtonClick();
		}
		
	}

	/**
	 * @return Customer object nastaveny v parentovi
	 */
	private Customer getCustomerFromParent() {
		
		// A parent provider is preferred, and the target fragment is the fallback.
		ICustomerProvider customerProvider = getParent(ICustomerProvider.class, false);
		
		if (customerProvider == null) {
			customerProvider = (ICustomerProvider)getTargetFragment();
		}
		
		return customerProvider.getCustomer();
		
	}

	/**
	 * Vlozi do kontejneru fragment s daty z ARESu
	 */
	private void initializeLayout() {
		
		getChildFragmentManager().beginTransaction()
			.replace(R.id.pnlContainer, AresSubjectFragment.newInstance(_aresSubject))
			.commit();
		
	}
	
	private void onApplyButtonClick() {
		
		// The child's save result decides whether the dialog closes.
		ResultCollection result = getWrappedFragment().onSave();
		
		if (result.isSuccess()) {
			
			if (getActivity() instanceof CustomerEditActivity) {
				((CustomerEditActivity)getActivity()).updateControls();
			}
			
			// The customer is persisted only for this target; for CustomerEditActivity only the
			// controls are refreshed.
			if (getTargetFragment() != null && getTargetFragment() instanceof CustomerIcDicEditFragment) {
				getCustomer().save();
				((CustomerIcDicEditFragment)getTargetFragment()).onAresSave();
			}
			
			this.dismiss();
			
		}
		else {
			
			// On failure the dialog stays open and lists the descriptions, one per line.
			lblError.setText(result.getDescriptions("\n"));
			lblError.setVisibility(View.VISIBLE);

		}

	}

	private void onCancelButtonClick() {
		// The child is told to cancel before the dialog goes away.
		getWrappedFragment().onCancel();
		this.dismiss();
	}
	
	private AresSubjectFragment getWrappedFragment() {
		// Found by container id, because initializeLayout placed it in pnlContainer; this also
		// holds after recreation.
		return (AresSubjectFragment)getChildFragmentManager().findFragmentById(R.id.pnlContainer);
	}
	
}

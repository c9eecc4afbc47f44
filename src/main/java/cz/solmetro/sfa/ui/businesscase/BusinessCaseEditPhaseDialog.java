/*
 * Lets the user move a business case to another phase, entering a probability for in-progress
 * phases or picking a result reason for the others. onCreateDialog loads the case by the id in
 * Args, fills the phase and reason spinners and selects the stored values; the phase listener then
 * refreshes probability and reasons whenever the user picks a phase. The confirm handler reloads
 * the case, validates it, saves it and, if the phase changed, closes open phase change-log entries
 * and writes a new one. The listener and the helper methods share the view fields and the two
 * adapters, and loadReasons replaces _reasonAdapter, so it must run before any reason is selected
 * by position.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaEntity;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.AcquisitionResultReason;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.AreasForCurrentUser;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.BusinessCaseItem;
import cz.solmetro.sfa.entities.BusinessCasePhase;
import cz.solmetro.sfa.entities.BusinessCasePhaseChangeLog;
import cz.solmetro.sfa.entities.BusinessCasePhaseType;
import cz.solmetro.sfa.filters.AcquisitionResultReasonFilter;
import cz.solmetro.sfa.filters.BusinessCaseItemFilter;
import cz.solmetro.sfa.filters.BusinessCasePhaseChangeLogFilter;
import cz.solmetro.sfa.filters.BusinessCasePhaseFilter;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BusinessCaseEditPhaseDialog extends DialogFragmentBase {

	private Spinner spPhase;
	private ViewGroup pnlProbability;
	private EditText txtProbability;
	private ViewGroup pnlReason;
	private Spinner spReason;
	private TextView lblError;
	private SimpleEntityAdapter<BusinessCasePhase> _phaseAdapter;
	private SimpleEntityAdapter<AcquisitionResultReason> _reasonAdapter;
	private boolean changingPhase; // set while the initial phase is selected, so the listener skips that one selection
	
	/**
	 * Wraps the fragment's argument Bundle: the public constructor stores the case id under a key
	 * built from the class name, and the package-private one wraps an existing bundle for reading,
	 * as done with getArguments().
	 */
	public static final class Args implements BundleEx {
		private static final String BUSINESS_CASE_ID = Args.class.getName() + ".BusinessCaseId";
		private final Bundle args;
		
		public Args(UUID businessCaseId) {
			this(new Bundle());
			args.putSerializable(BUSINESS_CASE_ID, businessCaseId);
		}
		
		Args(Bundle args) {
			this.args = args;
		}
		
		public UUID businessCaseId() { return (UUID) args.getSerializable(BUSINESS_CASE_ID); }
		
		@Override
		public Bundle asBundle() {
			return args;
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		// The case is loaded again in the listener and in the click handler, so each reads the
		// stored state at that moment instead of sharing one instance.
		BusinessCase businessCase = (BusinessCase) getDao(BusinessCase.class).load(new Args(getArguments()).businessCaseId());
		
		boolean isBusinessCaseEditable;
		// If the editability check throws, the exception is logged and the dialog opens read-only,
		// with no confirm button and disabled inputs.
		try {
			isBusinessCaseEditable = new IsBusinessCaseEditable().apply(businessCase.getId());
		} catch (Exception e) {
			LogMessage.logException(e);
			isBusinessCaseEditable = false;
		}
	
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View root = inflater.inflate(R.layout.business_case_edit_phase_dialog, null);
		spPhase = (Spinner) root.findViewById(R.id.spPhase);
		pnlProbability = (ViewGroup) root.findViewById(R.id.pnlProbability);
		txtProbability = (EditText) root.findViewById(R.id.txtProbability);
		pnlReason = (ViewGroup) root.findViewById(R.id.pnlReason);
		spReason = (Spinner) root.findViewById(R.id.spReason);
		lblError = (TextView) root.findViewById(R.id.lblError);
		spPhase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(!BusinessCaseEditPhaseDialog.this.changingPhase) {
					BusinessCase businessCase = (BusinessCase) getDao(BusinessCase.class).load(new Args(getArguments()).businessCaseId());
					BusinessCasePhase newPhase = (BusinessCasePhase) spPhase.getSelectedItem();
					// Going back to the case's current phase restores its stored probability
					// instead of the phase default; e.g. a case stored at 35 in a phase whose
					// default is 50 shows 35 again.
					if(businessCase.getCurrentPhase().equals(newPhase)) {
						txtProbability.setText(TextUtils.formatPrice(businessCase.getProbability()));
					} else {
						txtProbability.setText(TextUtils.formatPrice(newPhase.getProbability()));
					}
					// Reloading replaces _reasonAdapter with the reasons for the new phase's
					// reason type, so the position lookup below searches the new list.
					loadReasons(((BusinessCasePhase) spPhase.getSelectedItem()).getPhaseType());
					// Index 0 is the null entry that loadReasons inserts, so selecting it means no
					// reason; the stored reason is kept only when its type matches the new phase's
					// reason type.
					if(businessCase.getResultReason() == null || businessCase.getResultReason().getReasonType() != newPhase.getPhaseType().getReasonType()) {
						spReason.setSelection(0);
					} else {
						spReason.setSelection(_reasonAdapter.getPosition(businessCase.getResultReason()));
					}
					updateVisibility();	
				} else {
					changingPhase = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }

		});

		loadPhases();
		// Reasons for the current phase must be loaded before the stored reason is selected below,
		// since the lookup uses _reasonAdapter.
		loadReasons(businessCase.getCurrentPhase().getPhaseType());

		// Without this flag the programmatic selection would reach the listener, which would
		// reload the reasons and overwrite the values set here.
		changingPhase = true;
		spPhase.setSelection(_phaseAdapter.getPosition(businessCase.getCurrentPhase(), true));
		txtProbability.setText(TextUtils.formatPrice(businessCase.getProbability()));
		spReason.setSelection(_reasonAdapter.getPosition(businessCase.getResultReason()));
		
		lblError.setVisibility(View.GONE);
		updateVisibility();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
		builder
			.setTitle(R.string.current_phase_change)
			.setView(root)
			.setNegativeButton(R.string.cancel, null);
		if(isBusinessCaseEditable) {
			builder.setPositiveButton(R.string.confirm, null);
		}	
		
		spPhase.setEnabled(isBusinessCaseEditable);
		txtProbability.setEnabled(isBusinessCaseEditable);
		spReason.setEnabled(isBusinessCaseEditable);
		
		AlertDialog result = builder.create();
		result.setCanceledOnTouchOutside(false);
		// The click listener is attached after showing, instead of through setPositiveButton,
		// because builder buttons dismiss the dialog on every click; here it closes only through
		// dialog.dismiss() after validation passes.
		result.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(final DialogInterface dialog) {
				Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						BusinessCase businessCase = (BusinessCase) getDao(BusinessCase.class).load(new Args(getArguments()).businessCaseId());

						// Every check adds to this collection instead of returning early, so all
						// problems are shown together in lblError.
						ResultCollection errors = new ResultCollection();						
	
						BusinessCasePhase newPhase = (BusinessCasePhase) spPhase.getSelectedItem();
						boolean phaseChanged = !businessCase.getCurrentPhase().equals(newPhase);
						
						// Probability is checked only when the phase's reason type is NOT_SET; any
						// text that SfaDecimal rejects with NumberFormatException counts as
						// missing.
						if (newPhase.getPhaseType().getReasonType() == AcquisitionResultReasonType.NOT_SET) {
							boolean valid = true;
							try {
								new SfaDecimal(txtProbability.getText().toString());
							} catch (NumberFormatException e) {
								valid = false;
							}
							if (!valid) {						
								errors.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.probability)));							
							}
						}
						
						newPhase = (BusinessCasePhase) spPhase.getSelectedItem();
						// For any other reason type a reason is required, and the leading null
						// entry counts as none chosen.
						if (newPhase.getPhaseType().getReasonType() != AcquisitionResultReasonType.NOT_SET) {
							if (spReason.getSelectedItem() == null) {
								errors.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.reason)));
							}
						}
						
						// The expected closing date comes from the stored case, not the dialog; it
						// must be set and must not lie before the case's creation datetime.
						if(businessCase.getExpectedClosingDate() == null) {
							errors.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.expected_closing_date)));
						} else if(businessCase.getExpectedClosingDate().before(businessCase.getCreatedDatetime())) {
							errors.add(Result.ResultType.ERROR, getString(R.string.business_case_validation_expected_closing_date_error));
						}

						// WON and LOST require a name and at least one active item, and each
						// active item with a zero monthly sales amount adds its own error naming
						// its SKU.
						if(((BusinessCasePhase)spPhase.getSelectedItem()).getPhaseType() == BusinessCasePhaseType.WON 
								|| ((BusinessCasePhase)spPhase.getSelectedItem()).getPhaseType() == BusinessCasePhaseType.LOST) {
							if (businessCase.getName().isEmpty()) {
								errors.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.name)));
							}

							final BusinessCaseItemFilter businessCaseItemFilter = new BusinessCaseItemFilter();
							businessCaseItemFilter.businessCaseId = businessCase.getId();
							businessCaseItemFilter.state = EntityState.Active;
							final List<BusinessCaseItem> businessCaseItemList = SfaApp.getInstance().getDao(BusinessCaseItem.class).getByFilter(businessCaseItemFilter);
							if (businessCaseItemList.size() == 0) {
								errors.add(Result.ResultType.ERROR, getString(R.string.business_case_validation_items_size_error));
							} else {
								for (BusinessCaseItem businessCaseItem : businessCaseItemList) {
									if (businessCaseItem.getMonthlySalesAmount() == 0) {
										errors.add(Result.ResultType.ERROR, getString(R.string.business_case_validation_item_amount_error, businessCaseItem.getSku().getName()));
									}
								}
							}
						}

						if (errors.isSuccess()) {
							BusinessCasePhase phase = (BusinessCasePhase) spPhase.getSelectedItem();
							businessCase.setCurrentPhaseId(phase.getId());
							// Any phase type other than IN_PROGRESS stamps the closed datetime
							// with the current time.
							if (phase.getPhaseType() != BusinessCasePhaseType.IN_PROGRESS) {
								businessCase.setClosedDatetime(new Date());
							}
							// NOT_SET phases clear the reason and store the typed probability;
							// other phases store the chosen reason and set probability to 100 for
							// a SUCCESS reason and 0 for any other.
							if (phase.getPhaseType().getReasonType() == AcquisitionResultReasonType.NOT_SET) {
								businessCase.setResultReasonId(null);
								businessCase.setProbability(new SfaDecimal(txtProbability.getText().toString()));
							} else {
								businessCase.setResultReasonId(((AcquisitionResultReason) spReason.getSelectedItem()).getId());
								businessCase.setProbability(businessCase.getResultReason().getReasonType() == AcquisitionResultReasonType.SUCCESS ?
										new SfaDecimal("100") :
										SfaDecimal.ZERO);
							}
							// Weighted revenue is nominal revenue scaled by probability as a
							// percentage; e.g. nominal 200000 at probability 35 gives 200000 × 35
							// / 100 = 70000.
							businessCase.setWeightedRevenue(businessCase.getNominalRevenue().multiply(businessCase.getProbability()).divide(100));
							
							businessCase.save();
							// A change-log entry is written only when the phase itself changed, so
							// editing just the probability or reason leaves the log untouched.
							if(phaseChanged) {
								BusinessCasePhaseChangeLogFilter filter = new BusinessCasePhaseChangeLogFilter();
								filter.businessCaseId = businessCase.getId();
								filter.validTo = new SfaDate(9999, 11, 31);
								// Entries still open, meaning validTo equals the same
								// SfaDate(9999, 11, 31) given to the new entry below, are closed
								// as of today before the new entry opens today.
								for(BusinessCasePhaseChangeLog log : getDao(BusinessCasePhaseChangeLog.class).getByFilter(filter)) {
									log.setValidTo(SfaDate.getToday());
									log.save();
								}
								BusinessCasePhaseChangeLog log = new BusinessCasePhaseChangeLog();
								log.setCode("");
								log.setBusinessCaseId(businessCase.getId());
								log.setPhaseId(businessCase.getCurrentPhaseId());
								log.setProbability(businessCase.getProbability());
								log.setValidFrom(SfaDate.getToday());
								log.setValidTo(new SfaDate(9999, 11, 31));
								log.setState(EntityState.Active);
								log.save();
							}
							// Dismissal happens only on this success path; the errors branch keeps
							// the dialog open so the user can correct the input.
							dialog.dismiss();
						} else {
							lblError.setText(errors.getDescriptions());
							lblError.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});

		return result;
	}

	/**
	 * The probability panel shows only for IN_PROGRESS phases and the reason panel for every other
	 * type, so exactly one of them is visible.
	 */
	private void updateVisibility() {
		pnlProbability.setVisibility(((BusinessCasePhase)spPhase.getSelectedItem()).getPhaseType() == BusinessCasePhaseType.IN_PROGRESS ? View.VISIBLE : View.GONE);
		pnlReason.setVisibility(((BusinessCasePhase)spPhase.getSelectedItem()).getPhaseType() == BusinessCasePhaseType.IN_PROGRESS ? View.GONE : View.VISIBLE);
	}

	private void loadPhases() {
		BusinessCasePhaseFilter filter = new BusinessCasePhaseFilter();
		filter.state = EntityState.Active;
		// Phases are limited to active ones belonging to the org units from AreasForCurrentUser,
		// mapped to their ids for the filter.
		filter.orgUnitIds = new ListOf<>(new Mapped<>(SfaEntity::getId, new AreasForCurrentUser()));
		
		List<BusinessCasePhase> list = getDao(BusinessCasePhase.class).getByFilter(filter);
		_phaseAdapter = Utils.createSimpleEntityAdapter(getActivity(), list, new DefaultNameFormatter(R.string.not_assigned));
		spPhase.setAdapter(_phaseAdapter);
	}

	/**
	 * Lists active reasons whose type matches the phase type's reason type and inserts null at
	 * index 0, which the formatter shows as the not-assigned text and the validation treats as no
	 * reason.
	 */
	private void loadReasons(cz.solmetro.sfa.entities.BusinessCasePhaseType type) {
		AcquisitionResultReasonFilter filter = new AcquisitionResultReasonFilter();
		filter.state = EntityState.Active;
		filter.reasonType = type.getReasonType();
		List<AcquisitionResultReason> list = getDao(AcquisitionResultReason.class).getByFilter(filter);
		list.add(0, null);
		_reasonAdapter = Utils.createSimpleEntityAdapter(getActivity(), list, new DefaultNameFormatter(R.string.not_assigned));
		spReason.setAdapter(_reasonAdapter);
	}
}

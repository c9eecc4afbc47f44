/*
 * Lets the user record the acquisition outcome for the current activity's customer, and acts as
 * one step of a realization flow. Pressing the assess button first checks the required customer
 * fields. When the customer has an ICO, a uniqueness-check dialog runs first and reports to
 * onFinish; otherwise confirm opens straight away. In confirm the user picks success, undecided or
 * failure, then either picks a reason from a list handled by onClick or gets no reason. setResult
 * then persists the outcome and either moves the flow on after success or finishes the
 * realization. The _result and adapter fields carry the pending choice from confirm to onClick.
 */
package cz.solmetro.sfa.ui.acquisitionassesment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.formatters.DefaultNameFormatter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.EntityResult;
import cz.solmetro.amber.utils.PhoneUtils;
import cz.solmetro.amber.utils.Result;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.SimpleEntityAdapter;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.UserDayInfoProxy;
import cz.solmetro.sfa.entities.AcquisitionResultReason;
import cz.solmetro.sfa.entities.AcquisitionResultReasonType;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.automax.CustomerIcoUniqueCheckResolverOilResponse;
import cz.solmetro.sfa.filters.AcquisitionResultReasonFilter;
import cz.solmetro.sfa.ui.activity.IRealizationActivity;
import cz.solmetro.sfa.ui.activity.IRealizationStep;
import cz.solmetro.sfa.ui.activity.RealizationActivity;
import cz.solmetro.sfa.ui.automax.CustomerIcoUniqueCheckResolverOilProgressDialog;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

import java.util.List;

/**
 * The fragment is itself the click listener for every reason list, and the listener for the ICO
 * check dialog's result.
 */
public class AcquisitionAssesmentStep extends FragmentBase implements IRealizationStep, DialogInterface.OnClickListener, CustomerIcoUniqueCheckResolverOilProgressDialog.Listener {
	private IRealizationActivity _realizationActivity;
	/**
	 * Only newInstance sets this, and it is not stored in the fragment arguments, so it stays null
	 * for any instance built another way; getTitle allows for that.
	 */
	private ScenarioStep _step;
	private Button btnAssess;
	/**
	 * Set by the confirm button that was pressed, before any reason list is shown; onClick reads
	 * it to know which outcome the picked reason belongs to.
	 */
	private AcquisitionResultReasonType _result = null;
	/**
	 * Replaced each time a reason list is built; onClick looks up the tapped position in it, so it
	 * must be the adapter behind the dialog that is open.
	 */
	private SimpleEntityAdapter<AcquisitionResultReason> adapter;
	private View acquisition_labels_pnl;
	private TextView acquisition_success;
	private TextView acquisition_failure_reason;
	
	private void setStep(ScenarioStep step) {
		_step = step;
	}
	
	public static AcquisitionAssesmentStep newInstance(ScenarioStep step) {
		AcquisitionAssesmentStep fragment = new AcquisitionAssesmentStep();
		fragment.setStep(step);

		return fragment;
	}
	
	@Override
	public boolean isEmpty(ActivitySfa activity) throws Exception {
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Every later call goes through the host, so a host that does not implement
		// IRealizationActivity fails here with a message naming the required interface.
		try {
			_realizationActivity = (IRealizationActivity) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.acquisition_assesment_step, container, false);
		
		btnAssess = (Button)view.findViewById(R.id.btnAssess);
		btnAssess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkValues gathers all missing fields in one pass, so the info dialog lists
				// every problem at once instead of one per click.
				ResultCollection checkResult = checkValues();
				if (checkResult.isSuccess()) {
					// With an empty ICO the uniqueness check is skipped. Otherwise the check
					// dialog is shown as a child fragment, and onFinish calls confirm only when
					// the ICO proves unique.
					if (_realizationActivity.getActivitySfa().getCustomer().getICO().isEmpty()) {
						confirm();			
					} else {
						CustomerIcoUniqueCheckResolverOilProgressDialog dialog = new CustomerIcoUniqueCheckResolverOilProgressDialog();
						dialog.setArguments(new CustomerIcoUniqueCheckResolverOilProgressDialog.Args(_realizationActivity.getActivitySfa().getCustomer().getICO(), _realizationActivity.getActivitySfa().getCustomerId()).asBundle());
						dialog.show(getChildFragmentManager(), "CustomerIcoUniqueCheckResolverOilProgressDialog");
					}
				} else {
					InformationDialog.newInstance(getString(R.string.acquisition_missing_values), checkResult.getDescriptions(), getString(android.R.string.ok)).show(getChildFragmentManager(), "InfoDialog");
				}
			}
		});	
		
		acquisition_labels_pnl = view.findViewById(R.id.acquisition_labels_pnl);
		acquisition_success =(TextView) view.findViewById(R.id.acquisition_success);
		acquisition_failure_reason =(TextView) view.findViewById(R.id.acquisition_failure_reason);
		
		
		return view;
	}
	
	private void confirm() {
		// Yes, the neutral button and No map to SUCCESS, UNDECIDED and FAILURE. Each loads the
		// active reasons of that type. A non-empty list is shown as a single-choice dialog, and an
		// empty list leads straight to setResult with a null reason.
		new AlertDialog.Builder(getActivity())
			.setTitle(R.string.acquisition_successful_question)
			.setMessage(R.string.acquisition_successful)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AcquisitionResultReasonFilter filter = new AcquisitionResultReasonFilter();
					filter.state = EntityState.Active;
					filter.reasonType = AcquisitionResultReasonType.SUCCESS;
					List<AcquisitionResultReason> reasons = SfaApp.getInstance().getDao(AcquisitionResultReason.class).getByFilter(filter);
					_result = AcquisitionResultReasonType.SUCCESS;
					if (reasons.size() > 0) {
						adapter = Utils.createSimpleEntityAdapterForList(getActivity(), reasons, new DefaultNameFormatter<AcquisitionResultReason>(R.string.not_assigned));
						new AlertDialog.Builder(getActivity())
							.setTitle(R.string.acquisition_success_reason)
							.setSingleChoiceItems(adapter, -1, AcquisitionAssesmentStep.this)
							.show();
					} else {
						setResult(_result, null);
					}
				}
			})
			.setNeutralButton(R.string.acqusition_undecided, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_result = AcquisitionResultReasonType.UNDECIDED;
					AcquisitionResultReasonFilter filter = new AcquisitionResultReasonFilter();
					filter.state = EntityState.Active;
					filter.reasonType = AcquisitionResultReasonType.UNDECIDED;
					List<AcquisitionResultReason> reasons = SfaApp.getInstance().getDao(AcquisitionResultReason.class).getByFilter(filter);
					if (reasons.size() > 0) {
						adapter = Utils.createSimpleEntityAdapterForList(getActivity(), reasons, new DefaultNameFormatter<AcquisitionResultReason>(R.string.not_assigned));
						new AlertDialog.Builder(getActivity())
							.setTitle(R.string.acquisition_undecided_reason)
							.setSingleChoiceItems(adapter, -1, AcquisitionAssesmentStep.this)
						.show();
					} else {
						setResult(_result, null);
					}
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					_result = AcquisitionResultReasonType.FAILURE;
					AcquisitionResultReasonFilter filter = new AcquisitionResultReasonFilter();
					filter.state = EntityState.Active;
					filter.reasonType = AcquisitionResultReasonType.FAILURE;
					List<AcquisitionResultReason> reasons = SfaApp.getInstance().getDao(AcquisitionResultReason.class).getByFilter(filter);					
					if (reasons.size() > 0) {
						adapter = Utils.createSimpleEntityAdapterForList(getActivity(), reasons, new DefaultNameFormatter<AcquisitionResultReason>(R.string.not_assigned));
						new AlertDialog.Builder(getActivity())
							.setTitle(R.string.acquisition_failure_reason)
							.setSingleChoiceItems(adapter, -1, AcquisitionAssesmentStep.this)
						.show();
					} else {
						setResult(_result, null);
					}
				}
			})
			.show();
	}
	
	/**
	 * Name, street, city and zip must be non-empty, and country and segment must be set. Each gap
	 * adds one ERROR entry: for example, an empty street plus no segment gives two. The click
	 * handler goes on only when isSuccess holds.
	 */
	protected ResultCollection checkValues() {
		ResultCollection collection = new ResultCollection();
		Customer customer = _realizationActivity.getActivitySfa().getCustomer();
		
		if (customer.getName().isEmpty()) {
			collection.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.name)));
		}
		if (customer.getAddressStreet().isEmpty()) {
			collection.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.street)));
		}
		if (customer.getAddressCity().isEmpty()) {
			collection.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.city)));
		}
		if (customer.getAddressZip().isEmpty()) {
			collection.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.zip)));
		}
		if (customer.getAddressCountry() == null) {
			collection.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.country)));
		}
		if (customer.getSegmentId() == null) {
			collection.add(Result.ResultType.ERROR, getString(R.string.field_is_required, getString(R.string.segment)));
		}
				
		return collection;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs here because updateControls needs the views bound in onCreateView.
		updateControls();
	}
	
	/**
	 * NOT_ACQUISITION means no outcome has been recorded yet, so the labels stay hidden and the
	 * button stays visible. Any other type hides the button and shows the outcome: "yes" only for
	 * SUCCESS, "no" for both UNDECIDED and FAILURE. The reason name is shown in both cases when
	 * one is set. The options menu is then invalidated so the host can redraw it for the new
	 * state.
	 */
	private void updateControls() {
		ActivitySfa activitySfa = _realizationActivity.getActivitySfa();
		if (activitySfa.getAcquisitionResultReasonType().equals(AcquisitionResultReasonType.NOT_ACQUISITION)) {
			acquisition_labels_pnl.setVisibility(View.GONE);
		}else {
			btnAssess.setVisibility(View.GONE);
			acquisition_labels_pnl.setVisibility(View.VISIBLE);
			if ((activitySfa.getAcquisitionResultReasonType().equals(AcquisitionResultReasonType.SUCCESS))) {
				acquisition_success.setText(R.string.yes);
				if (activitySfa.getAcquisitionFailureReason()!=null) {
					acquisition_failure_reason.setText(activitySfa.getAcquisitionFailureReason().getName());
				}
			}else {
				acquisition_success.setText(R.string.no);
				if (activitySfa.getAcquisitionFailureReason()!=null) {
					acquisition_failure_reason.setText(activitySfa.getAcquisitionFailureReason().getName());
				}				
			}
		}
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public String getTitle(Context context) {
		// The step name wins; the generic assessment title is used only when no step was given.
		if (_step != null) {
			return _step.getName();
		}
		return context.getString(R.string.acquistion_assesment);
	}
	
	@Override
	public Integer getIcon() {
		return R.drawable.ic_auction_hammer;
	}

	@Override
	public void save(IRealizationActivity realizationActivity) {
	}

	@Override
	public boolean preventNextSteps(ActivitySfa activity) {
		// Later steps are blocked while the customer is INACTIVE; setResult writes that state from
		// the chosen outcome's resulting customer state.
		return activity.getCustomer().getState().equals(CustomerState.INACTIVE);
	}

	@Override
	public boolean canDisplay() {
		return true;
	}

	@Override
	public boolean canLeave() {
		return true;
	}
	
	@Override
	public Fragment createFragment() {
		// Hands back this same instance, so the view state and the pending _result are kept.
		return this;
	}

	@Override
	public ResultCollection realizationFinishValidation(ActivitySfa activity) {
		return null;
	}

	@Override
	public Integer getNumberOfMandatoryTask(ActivitySfa sfa) {
		return null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AcquisitionResultReason reason = (AcquisitionResultReason)adapter.getItem(which);
		setResult(_result, reason);
		dialog.dismiss();
	}
	
	/**
	 * The customer's new state is saved before the activity is touched. On SUCCESS the activity
	 * stays open for the next steps; on any other outcome the realization is finished and the host
	 * screen closed.
	 */
	private void setResult(AcquisitionResultReasonType result, AcquisitionResultReason reason) {
		ActivitySfa currentActivitySfa = _realizationActivity.getActivitySfa();
		currentActivitySfa.getCustomer().setState(result.getResultingCustomerState());
		SfaApp.getInstance().getDao(Customer.class).save(currentActivitySfa.getCustomer());
		
		currentActivitySfa.setAcquisitionResultReasonType(result);
		currentActivitySfa.setAcquisitionFailureReason(reason);
		
		// create targets and check if there are any
		if (result.equals(AcquisitionResultReasonType.SUCCESS)) {
			if (currentActivitySfa.createActivityTargetsAfterSuccesAcquisition()) {
				// Steps are rebuilt only when new targets were created, since they can add steps
				// to the flow.
				_realizationActivity.updateSteps();
			}
			
			// Saved only after the targets are created and the outcome fields are set.
			SfaApp.getInstance().getDao(ActivitySfa.class).save(currentActivitySfa);
			updateControls();
			
			if (PhoneUtils.isPhone(getActivity())) {
				setupAcquisitionSuccessOnPhone();
			}
			
			// Lets the flow move past this step now that an outcome is recorded.
			_realizationActivity.refreshLastAllowedStep();
			// A customer may have no SKU store; when there is one, its name is kept equal to the
			// customer name.
			SkuStore store = SkuStore.getCustomerStore(currentActivitySfa.getCustomerId());
			if (store != null) {
				store.setName(currentActivitySfa.getCustomer().getName());
				store.save();
			}

			ScreenUtils.showToast(getContext(), R.string.new_customer_created_info_prospect);
		} else {
			// The day info for the activity's realization date is fetched or created, so finishing
			// can record against that day.
			currentActivitySfa.finishRealization(UserDayInfoProxy.getOrCreate(currentActivitySfa.getRealizationDate()));
			updateControls();
			// Closes the host activity, which ends the realization flow.
			getActivity().finish();
		}
	}
	
	private void setupAcquisitionSuccessOnPhone() {
		// The phone-only setup applies only when the host is the concrete RealizationActivity;
		// other hosts skip it.
		if (_realizationActivity instanceof RealizationActivity) {
			((RealizationActivity)_realizationActivity).setupAfterAcquisitionSuccessful();
		}
	}

	@Override
	public void onFinish(CustomerIcoUniqueCheckResolverOilProgressDialog dialog, EntityResult<CustomerIcoUniqueCheckResolverOilResponse> result) {
		String errMsg = null;
		try {
			if (result.isSuccess()) {
				if (result.getEntity().isIcoUnique()) {
					confirm();
				} else {
					errMsg = result.getEntity().resultInfoText();
				}
			} else {
				errMsg = result.getDescription();
				LogMessage.logError(errMsg);
			}	
		} catch (Exception e) {
			errMsg = getString(R.string.unknown_error);
			LogMessage.logException(e);
		}
		if (errMsg != null) {
			InformationDialog.newInstance(getString(R.string.customer_check_ic_title), errMsg, getString(android.R.string.ok)).show(getChildFragmentManager(), "InfoDialog");
		}

	}

}

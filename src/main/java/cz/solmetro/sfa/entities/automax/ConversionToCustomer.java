/*
 * Checks that a customer has every field a full customer record needs and, if so, asks for
 * confirmation before switching its state to NEW. Each missing field adds one error, so the user
 * sees all gaps at once in an information dialog rather than only the first. The title, question
 * and info texts arrive as Text values, either directly or built from string resource ids, and are
 * turned into strings with asString only inside execute. The branch and prospect conversions both
 * wrap this class with their own texts.
 */
package cz.solmetro.sfa.entities.automax;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.ui.FragmentOrActivity;
import cz.solmetro.amber.ui.base.dialog.Confirmation;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.CustomerState;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

import java.util.UUID;

public class ConversionToCustomer implements Procedure<Void> {


    private final UUID customerId;

    private final FragmentOrActivity parent;

    private final Text title;

    private final Text question;

    private final Text info;

    /**
     * Wraps each resource id in a ResourceText that gets parent::getContext as a method reference,
     * so the context is asked for later rather than at construction.
     */
    public ConversionToCustomer(FragmentOrActivity parent, UUID customerId, int title, int question, int info) {
        this(parent, customerId, new ResourceText(parent::getContext, title), new ResourceText(parent::getContext, question), new ResourceText(parent::getContext, info));
    }

    public ConversionToCustomer(FragmentOrActivity parent, UUID customerId, Text title, Text question, Text info) {
        this.customerId = customerId;
        this.parent = parent;
        this.title = title;
        this.question = question;
        this.info = info;
    }

    @Override
    public void execute(Void arg) throws Exception {

        Customer customer = SfaApp.getInstance().getDao(Customer.class).load(customerId);
        ResultCollection result = new ResultCollection();

        // The string getters are called with isEmpty directly, so they must not return null;
        // country, credit limit, payment mode and due period are instead checked for null.
        if (customer.getName().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.name)));
        }
        if (customer.getAddressStreet().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.street)));
        }
        if (customer.getAddressCity().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.city)));
        }
        if (customer.getAddressZip().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.zip)));
        }
        if (customer.getICO().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.ic)));
        }
        if (customer.getAddressCountry() == null) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.country)));
        }
        if (customer.getDIC().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.dic)));
        }
        if (customer.getPhone().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.phone)));
        }
        if (customer.getEmail().isEmpty()) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.email)));
        }
        if (customer.getCreditLimit() == null) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.customer_detail_credit_limit)));
        }
        if (customer.getPaymentModeId() == null) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.payment_mode)));
        }
        if (customer.getDuePeriodId() == null) {
            result.addError(parent.getString(R.string.field_is_required, parent.getString(R.string.due_period)));
        }

        if (result.isSuccess()) {
            Confirmation.Args args = new Confirmation.Args(title.asString(), question.asString(), parent.getString(R.string.yes), parent.getString(R.string.no), yes -> {
                // Only the state changes to NEW and the relation id is left as it is, so a
                // PROSPECT with a headquarters node in state NEW is what makes the branch tab
                // visible.
                customer.setState(CustomerState.NEW);
                customer.save();
                ScreenUtils.showToast(parent.getContext(), info.asString());
            }, no -> {
            });
            Confirmation dialog = new Confirmation();
            dialog.setArguments(args.asBundle());
            dialog.show(parent.getFragmentManager(), "ConfirmationDialog");

        } else {
            // The error dialog reuses the conversion title and lists the collected error
            // descriptions.
            InformationDialog dialog = InformationDialog.newInstance(title.asString(), result.getDescriptions(), parent.getString(R.string.ok));
            dialog.show(parent.getFragmentManager(), "ConvertErr");
        }
    }
}

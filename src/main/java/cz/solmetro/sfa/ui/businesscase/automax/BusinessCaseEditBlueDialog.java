/*
 * Shows a dialog that edits eight fields of one business case: ERP order number, location,
 * contract type, building permit, building plot, payment amount and two expected dates. The case
 * id arrives in the fragment arguments through Args, and a Content object built from it reads the
 * current values from tblBusinessCase and notes whether the case may be edited. The controls built
 * in control() read and write Content's public fields through getter and setter lambdas, so
 * Content is the one piece of state shared by the form and the save. On confirm, which is allowed
 * only while the case is editable, the entity is loaded again through the DAO, the edited values
 * and a new update time are copied onto it, and it is saved.
 */
package cz.solmetro.sfa.ui.businesscase.automax;

import android.database.Cursor;
import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.dao.CursorValue;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.YesNoState;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.DialogFragmentBase2;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.BagItemId;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.DetailsControl;
import cz.solmetro.amber.ui.base.controls.common.EditableFieldsControl;
import cz.solmetro.amber.ui.base.controls.common.LongTextEditControl;
import cz.solmetro.amber.ui.base.controls.common.MoneyEditControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SelectEntityEditControl;
import cz.solmetro.amber.ui.base.controls.common.SfaDateEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.TextEditControl;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.automax.BusinessCaseContractType;
import cz.solmetro.sfa.ui.businesscase.IsBusinessCaseEditable;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * The fragment supplies a title, a control tree, a confirm check and a confirm action to
 * DialogFragmentBase2; all four work on the Content held in the content field.
 */
public class BusinessCaseEditBlueDialog extends DialogFragmentBase2 {
    /**
     * Keeps the dialog's Content in the fragment's bag under an id built from the Content class
     * name and this dialog's class name. When the factory lambda runs, it reads the business case
     * id back out of getArguments() through Args.
     */
    private final BagItem<Content> content = new BagItem<>(this::bag,
            new BagItemId(Content.class::getName, BusinessCaseEditBlueDialog.class.getName()),
            Content.class,
            () -> new Content(new Args(getArguments()).businessCaseId())
    );

    @Override
    protected CharSequence title() {
        return getString(R.string.business_case_change);
    }

    @Override
    protected Control control() throws Exception {
        // Each StandardField pairs a label resource with an edit control whose getter and setter
        // lambdas call content.value() on every access, so user edits land directly in Content's
        // fields. Every field is enabled or disabled through EnabledDisabled2 bound to isEditable,
        // which Content.load sets. The building permit select offers null, Yes and No, shows null
        // with the not_set label, and writes the choice back as null, true or false via
        // getBooleanValue.
        return new ProgressControl(
                this::requireContext,
                this::bag,
                () -> "024e3e21-554d-45ce-90fa-11d87761e45f",
                content,
                new DetailsControl(
                        this::requireContext,
                        new SegmentControl(
                                this::requireContext,
                                new EditableFieldsControl(
                                        this::requireContext,
                                        new StandardField(
                                                this::requireContext,
                                                R.string.erp_order_number,
                                                new TextEditControl(
                                                        this::requireContext,
                                                        () -> content.value().erpOrderNumber,
                                                        erpOrderNumber -> content.value().erpOrderNumber = erpOrderNumber
                                                ),
                                                new ControlState.EnabledDisabled2(() -> content.value().isEditable)
                                        ),
                                        new StandardField(
                                                this::requireContext,
                                                R.string.location_place,
                                                new TextEditControl(
                                                        this::requireContext,
                                                        () -> content.value().location,
                                                        location -> content.value().location = location
                                                ),
                                                new ControlState.EnabledDisabled2(() -> content.value().isEditable)
                                        ),
                                        new StandardField(
                                                this::requireContext,
                                                R.string.contract_type,
                                                new SelectEntityEditControl<>(
                                                        this::requireContext,
                                                        () -> Arrays.asList(BusinessCaseContractType.values()),
                                                        BusinessCaseContractType::getName,
                                                        () -> content.value().contractType,
                                                        contractType -> content.value().contractType = contractType
                                                ),
                                                new ControlState.EnabledDisabled2(() -> content.value().isEditable)
                                        ),
                                        new StandardField(
                                                this::requireContext,
                                                R.string.building_permit,
                                                new SelectEntityEditControl<>(
                                                        this::requireContext,
                                                        () -> Arrays.asList(null, YesNoState.Yes, YesNoState.No),
                                                        bp -> bp == null ? getString(R.string.not_set) : bp.getName(),
                                                        () -> YesNoState.toEnum(content.value().buildingPermit),
                                                        buildingPermission -> content.value().buildingPermit = buildingPermission == null ? null : buildingPermission.getBooleanValue()
                                                ),
                                                new ControlState.EnabledDisabled2(() -> content.value().isEditable)
                                        ),
                                        new StandardField(
                                                this::requireContext,
                                                R.string.building_plot,
                                                new LongTextEditControl(
                                                        this::requireContext,
                                                        () -> content.value().buildingPlot,
                                                        buildingPlot -> content.value().buildingPlot = buildingPlot
                                                ),
                                                new ControlState.EnabledDisabled2(() -> content.value().isEditable)
                                        ),
                                        new StandardField(
                                                this::requireContext,
                                                R.string.payment_amount,
                                                new MoneyEditControl(
                                                        this::requireContext,
                                                        () -> content.value().paymentAmount,
                                                        paymentAmount -> content.value().paymentAmount = paymentAmount
                                                ),
                                                new ControlState.EnabledDisabled2(() -> content.value().isEditable)
                                        ),
                                        new StandardField(
                                                this::requireContext,
                                                R.string.expected_order_date,
                                                new SfaDateEditControl(
                                                        this::requireContext,
                                                        () -> content.value().expectedOrderDate,
                                                        expectedOrderDate -> content.value().expectedOrderDate = expectedOrderDate
                                                ),
                                                new ControlState.EnabledDisabled2(() -> content.value().isEditable)
                                        ),
                                        new StandardField(
                                                this::requireContext,
                                                R.string.expected_installation_date,
                                                new SfaDateEditControl(
                                                        this::requireContext,
                                                        () -> content.value().expectedInstallationDate,
                                                        expectedInstallationDate -> content.value().expectedInstallationDate = expectedInstallationDate
                                                ),
                                                new ControlState.EnabledDisabled2(() -> content.value().isEditable)
                                        )
                                )
                        )
                )
        );
    }

    /**
     * Asks IsBusinessCaseEditable again at confirm time instead of reusing the isEditable value
     * taken in load, so the check reflects the state when the user confirms.
     */
    @Override
    protected boolean isConfirmAllowed() throws Exception {
        return new IsBusinessCaseEditable().apply(content.value().businessCaseId);
    }

    /**
     * Copies the values from Content onto the stored entity and saves it.
     */
    @Override
    protected void confirm() throws Exception {
        Content content = this.content.value();

        // Loads a fresh entity by id instead of building a new one, so columns this dialog does
        // not show keep their stored values and only the eight setters below change anything.
        BusinessCase businessCase = SfaApp.getInstance().getDao(BusinessCase.class).load(content.businessCaseId);

        businessCase.setLocation(content.location);
        businessCase.setErpOrderNumber(content.erpOrderNumber);
        businessCase.setContractType(content.contractType);
        businessCase.setBuildingPermit(content.buildingPermit);
        businessCase.setPaymentAmount(content.paymentAmount);
        businessCase.setExpectedOrderDate(content.expectedOrderDate);
        businessCase.setExpectedInstallationDate(content.expectedInstallationDate);
        businessCase.setBuildingPlot(content.buildingPlot);
        // Stamps the update time with the device's current time on every confirm, even when no
        // field was changed.
        businessCase.setUpdatedDatetime(new Date());

        businessCase.save();
    }

    /**
     * Holds the form's working values: one public field per edited column, plus the editable flag
     * and the id the values were loaded for.
     */
    private static final class Content implements ControlContent {
        public String erpOrderNumber;
        public String location;
        public String buildingPlot;
        public BusinessCaseContractType contractType;
        public SfaDecimal paymentAmount;
        public SfaDate expectedOrderDate;
        public SfaDate expectedInstallationDate;
        /**
         * Boxed so it can hold three states: null for not set, true and false. load and the
         * building permit select both keep this mapping.
         */
        public Boolean buildingPermit;
        /**
         * Set once at the end of load and read by every field's enabled state; it is not updated
         * when the dialog is confirmed.
         */
        public boolean isEditable;

        /**
         * Fixed at construction; load queries by it, and confirm loads the entity by it.
         */
        private final UUID businessCaseId;

        public Content(UUID businessCaseId) {
            this.businessCaseId = businessCaseId;
        }

        @Override
        public void load() throws Exception {
            String query = "SELECT\n" +
                    "\tBC.id AS id,\n" +
                    "\tBC.location AS location,\n" +
                    "\tBC.erp_order_number AS erp_order_number,\n" +
                    "\tBC.contract_type AS contract_type,\n" +
                    "\tBC.building_permit AS building_permit,\n" +
                    "\tBC.payment_amount AS payment_amount,\n" +
                    "\tBC.expected_order_date AS expected_order_date,\n" +
                    "\tBC.expected_installation_date AS expected_installation_date,\n" +
                    "\tBC.building_plot AS building_plot\n" +
                    "FROM\n" +
                    "\ttblBusinessCase BC\n" +
                    "WHERE\n" +
                    "\tBC.id = '" + businessCaseId + "'";

            // try-with-resources closes the cursor once the row has been read, including when a
            // conversion throws.
            try (Cursor cursor = new CursorValue(() -> query).value()) {
                // Moves to the single row matched by the id filter before any column is read.
                cursor.moveToFirst();

                location = cursor.getString(cursor.getColumnIndex("location"));
                erpOrderNumber = cursor.getString(cursor.getColumnIndex("erp_order_number"));
                String contractTypeValue = cursor.getString(cursor.getColumnIndex("contract_type"));
                // The contract type is stored as text, and only its first character is used to
                // look up the enum through EnumUtils; for example, a stored "K" is looked up as
                // the char 'K'. A null or empty string leaves contractType null instead of calling
                // charAt(0) on nothing.
                contractType = contractTypeValue == null || contractTypeValue.isEmpty() ? null : EnumUtils.valueToEnum(BusinessCaseContractType.class, contractTypeValue.charAt(0));
                // The amount is read as a string and handed to SfaDecimal, so its digits are
                // passed on as text rather than first going through a floating-point value.
                paymentAmount = cursor.isNull(cursor.getColumnIndex("payment_amount")) ? null : new SfaDecimal(cursor.getString(cursor.getColumnIndex("payment_amount")));
                // Maps the integer column to the tri-state: NULL gives null, 1 gives true, and any
                // other number gives false, for example 0 or 2 both give false.
                buildingPermit = cursor.isNull(cursor.getColumnIndex("building_permit")) ? null : (cursor.getInt(cursor.getColumnIndex("building_permit")) == 1);
                // The isNull check keeps a missing date as null; without it the NULL would be read
                // through getLong as a number and wrapped as a real SfaDate.
                expectedOrderDate = cursor.isNull(cursor.getColumnIndex("expected_order_date")) ? null : new SfaDate(cursor.getLong(cursor.getColumnIndex("expected_order_date")));
                // Same NULL handling as the expected order date, applied to the installation date
                // column.
                expectedInstallationDate = cursor.isNull(cursor.getColumnIndex("expected_installation_date")) ? null : new SfaDate(cursor.getLong(cursor.getColumnIndex("expected_installation_date")));
                buildingPlot = cursor.getString(cursor.getColumnIndex("building_plot"));
            }

            // Computed after the cursor block closes, and used only to enable or disable the
            // fields; confirm asks IsBusinessCaseEditable again separately.
            isEditable = new IsBusinessCaseEditable().apply(businessCaseId);
        }

        /**
         * Has no effect; Content holds no cursor or other resource after load, and its fields are
         * left as they are.
         */
        @Override
        public void clear() throws Exception {

        }
    }

    /**
     * Wraps a Bundle so the case id is written and read under one key. Callers use the public
     * constructor to build arguments, and the dialog uses the package-private one to read them.
     */
    public static final class Args implements BundleEx {
        /**
         * The key is prefixed with the Args class name so it cannot clash with other entries in
         * the same Bundle.
         */
        private final static String EXTRA_BUSINESS_CASE_ID = Args.class.getName() + ".BusinessCaseId";

        private final Bundle args;

        public Args(UUID businessCaseId) {
            this(new Bundle());

            // UUID implements Serializable, which lets it be stored in the Bundle directly.
            args.putSerializable(EXTRA_BUSINESS_CASE_ID, businessCaseId);
        }

        Args(Bundle args) {
            this.args = args;
        }

        public UUID businessCaseId() {
            // Returns null when the Bundle has no entry under this key, and Content would then be
            // built with a null id.
            return (UUID) args.getSerializable(EXTRA_BUSINESS_CASE_ID);
        }

        @Override
        public Bundle asBundle() {
            // Returns the wrapped Bundle itself rather than a copy, so later changes to it are
            // seen by every holder.
            return args;
        }
    }
}

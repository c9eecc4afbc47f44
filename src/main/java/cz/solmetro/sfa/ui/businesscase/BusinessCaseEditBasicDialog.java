/*
 * Loads one business case into an editable form and writes the edited values back when the dialog
 * is confirmed. Content.load reads the case's name, type, crucial contact, description and owning
 * org unit. It also opens three cursors that feed the owner, type and contact select lists, and
 * records whether the case may be edited. control() binds five fields to Content's public fields
 * through getter and setter lambdas, so edits go straight into Content. confirm() copies those
 * fields onto a freshly loaded BusinessCase entity and saves it.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import cz.solmetro.amber.common.BundleEx;
import cz.solmetro.amber.dao.CursorValue;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.DialogFragmentBase2;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.BagItemId;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.EditableFieldsControl;
import cz.solmetro.amber.ui.base.controls.common.Field;
import cz.solmetro.amber.ui.base.controls.common.LongTextEditControl;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.SegmentControl;
import cz.solmetro.amber.ui.base.controls.common.SelectEditControl;
import cz.solmetro.amber.ui.base.controls.common.StandardField;
import cz.solmetro.amber.ui.base.controls.common.TextEditControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.entities.PersonText;

import java.util.Date;
import java.util.UUID;

public class BusinessCaseEditBasicDialog extends DialogFragmentBase2 {

    /**
     * Holds the values the form edits and the cursors the select controls list from; the dialog
     * reaches it only through the BagItem, so every field lambda reads the same instance.
     */
    private static final class Content implements ControlContent {

        /**
         * Identifies both the row load() reads and the entity confirm() overwrites; it comes from
         * the dialog arguments and never changes.
         */
        private final UUID businessCaseId;

        public String name;
        public UUID typeId;
        public UUID contactId;
        public String description;
        public boolean isEditable;
        public UUID orgUnitId;

        /**
         * Each cursor starts as an empty MatrixCursor, so load() can close the previous cursor and
         * clear() can close all three without null checks.
         */
        private Cursor types;
        private Cursor contacts;
        public Cursor orgUnits;

        public Content(UUID businessCaseId) {
            this.businessCaseId = businessCaseId;
            this.types = new MatrixCursor(new String[] {});
            this.contacts = new MatrixCursor(new String[] {});
            this.orgUnits = new MatrixCursor(new String[] {});
        }

        @Override
        public void load() throws Exception {
            // Reads the single row of the edited case by its id.
            String sql = "SELECT\n" +
                    "\tBC.id AS id,\n" +
                    "\tBC.name AS name,\n" +
                    "\tBC.type_id AS type_id,\n" +
                    "\tBC.crucial_contact_id AS crucial_contact_id,\n" +
                    "\tBC.org_unit_id AS org_unit_id,\n" +
                    "\tBC.description AS description\n" +
                    "FROM\n" +
                    "\ttblBusinessCase BC\n" +
                    "WHERE\n" +
                    "\tBC.id = '" + businessCaseId + "'";
            try(Cursor cursor = new CursorValue(() -> sql).value()) {
                // Reads the first row. type_id and org_unit_id go through UUID.fromString, so they
                // must be non-null, well-formed UUIDs. crucial_contact_id may be null.
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("name"));
                typeId = UUID.fromString(cursor.getString(cursor.getColumnIndex("type_id")));
                // A null contact column becomes a null contactId, which matches the null-id "not
                // assigned" row at the top of the contacts list.
                contactId = cursor.isNull(cursor.getColumnIndex("crucial_contact_id")) ? null : UUID.fromString(cursor.getString(cursor.getColumnIndex("crucial_contact_id")));
                description = cursor.getString(cursor.getColumnIndex("description"));
                orgUnitId = UUID.fromString(cursor.getString(cursor.getColumnIndex("org_unit_id")));
            }

            // Lists active types plus the case's current type even when that type is inactive, so
            // the current selection can still be shown. The trailing id in ORDER BY breaks ties
            // between equal positions and names.
            String typesSql = "SELECT id, name\n" +
                    "FROM tblBusinessCaseType T\n" +
                    "WHERE\n" +
                    "\tstate = 'A'\n" +
                    "\tOR id = (\n" +
                    "\t\tSELECT type_id\n" +
                    "\t\tFROM tblBusinessCase\n" +
                    "\t\tWHERE id = '" + businessCaseId + "'\n" +
                    "\t)\n" +
                    "ORDER BY position, name COLLATE LOCALIZED, id";
            // The new cursor is opened before the old one is closed, so the field never refers to
            // a closed cursor. The same swap order is used for contacts and org units.
            Cursor oldTypes = this.types;
            this.types = new CursorValue(() -> typesSql).value();
            oldTypes.close();

            // The first branch adds a synthetic row with a null id, an empty first name and the
            // localized "not assigned" text as last name. Its position of 0 sorts it ahead of
            // every real contact, which has position 1. Real contacts are those of the case's
            // customer that are active or are the current crucial contact.
            String contactsSql = "SELECT id, first_name, last_name FROM (\n" +
                    "\tSELECT null AS id, '' AS first_name, '" + SfaApp.getInstance().getString(R.string.not_assigned) + "' AS last_name, 0 AS position\n" +
                    "\tUNION\n" +
                    "\tSELECT\n" +
                    "\t\tCC.id,\n" +
                    "\t\tCC.first_name AS first_name,\n" +
                    "\t\tCC.last_name AS last_name,\n" +
                    "\t\t1 AS position\n" +
                    "\tFROM\n" +
                    "\t\ttblCustomerContact CC\n" +
                    "\t\tJOIN tblBusinessCase BC ON BC.id = '" + businessCaseId + "' AND BC.customer_id = CC.customer_id\n" +
                    "\tWHERE\n" +
                    "\t\tCC.STATE = 'A'\n" +
                    "\t\tOR CC.id = (\n" +
                    "\t\t\tSELECT crucial_contact_id\n" +
                    "\t\t\tFROM tblBusinessCase\n" +
                    "\t\t\tWHERE id = '" + businessCaseId + "'\n" +
                    "\t\t)\n" +
                    ")\n" +
                    "ORDER BY position, last_name COLLATE LOCALIZED, first_name COLLATE LOCALIZED, id";
            Cursor oldContacts = this.contacts;
            this.contacts = new CursorValue(() -> contactsSql).value();
            oldContacts.close();

            // A snapshot taken at load time; every field's enabled state reads it.
            this.isEditable = new IsBusinessCaseEditable().apply(businessCaseId);

            // Offers active org units flagged for the current user, plus whatever org unit the
            // case already has, so an existing owner outside that set still appears.
            String orgUnitsSql = "SELECT id, name\n" +
                    "FROM tblOrgUnit OU\n" +
                    "WHERE\n" +
                    "    (\n" +
                    "        state = 'A'\n" +
                    "        AND is_for_current_user = 1\n" +
                    "    )\n" +
                    "    OR id = (\n" +
                    "        SELECT org_unit_id\n" +
                    "        FROM tblBusinessCase\n" +
                    "        WHERE id = '" + businessCaseId + "'\n" +
                    "    )\n" +
                    "ORDER BY name COLLATE LOCALIZED, id";
            Cursor oldOrgUnits = this.orgUnits;
            this.orgUnits = new CursorValue(() -> orgUnitsSql).value();
            oldOrgUnits.close();
        }

        @Override
        public void clear() throws Exception {
            types.close();
            contacts.close();
            orgUnits.close();
        }

    }

    /**
     * Wraps the dialog's argument Bundle. The public constructor builds a new Bundle holding the
     * case id, and the package-private one wraps an existing Bundle such as getArguments().
     */
    public static final class Args implements BundleEx {

        /**
         * The key is prefixed with the class name so it cannot collide with other extras in the
         * same Bundle.
         */
        private final static String EXTRA_BUSINESS_CASE_ID = Args.class.getName() + ".BusinessCaseId";

        private final Bundle args;

        public Args(UUID businessCaseId) {
            this(new Bundle());
            args.putSerializable(EXTRA_BUSINESS_CASE_ID, businessCaseId);
        }

        Args(Bundle args) {
            this.args = args;
        }

        public UUID businessCaseId() {
            return (UUID)args.getSerializable(EXTRA_BUSINESS_CASE_ID);
        }

        @Override
        public Bundle asBundle() {
            return this.args;
        }

    }

    /**
     * The factory lambda builds Content from getArguments(), so the dialog must have been given
     * Args-built arguments before the content is first requested.
     */
    private final BagItem<Content> content;

    public BusinessCaseEditBasicDialog() {
        super();

        this.content = new BagItem<>(() -> bag(), new BagItemId(Content.class::getName, BusinessCaseEditBasicDialog.class.getName()), Content.class, () -> new Content(new Args(getArguments()).businessCaseId()));
    }

    @Override
    protected CharSequence title() {
        return getString(R.string.business_case_change);
    }

    @Override
    protected Control control() throws Exception {
        // The ProgressControl manages loading of content around a segment of five fields: owner,
        // name, type, crucial contact and description. Each field is enabled only while
        // content.isEditable is true. Each select control gets its cursor, the current id and a
        // setter. The contact select also renders each row through PersonText from the first_name
        // and last_name columns, so the null-id row shows the "not assigned" text.
        return new ProgressControl(() -> requireContext(), () -> bag(), () -> "c60eda04-4e77-4d0e-94cf-f70a13b50864", content, new SegmentControl(() -> requireContext(), new EditableFieldsControl(() -> requireContext(), new Field[] {
                // orgUnit
                new StandardField(() -> requireContext(), R.string.owner, new SelectEditControl(() -> requireContext(), () -> content.value().orgUnits, () -> content.value().orgUnitId, orgUnitId -> content.value().orgUnitId = orgUnitId), new ControlState.EnabledDisabled2(() -> content.value().isEditable)),
                // name
                new StandardField(() -> requireContext(), R.string.name, new TextEditControl(() -> requireContext(), () -> content.value().name, name -> content.value().name = name), new ControlState.EnabledDisabled2(() -> content.value().isEditable)),
                // type
                new StandardField(() -> requireContext(), R.string.type, new SelectEditControl(() -> requireContext(), () -> content.value().types, () -> content.value().typeId, typeId -> content.value().typeId = typeId), new ControlState.EnabledDisabled2(() -> content.value().isEditable)),
                // crucial contact
                new StandardField(() -> requireContext(), R.string.crucial_contact, new SelectEditControl(() -> requireContext(), () -> content.value().contacts, cursor -> new PersonText(() -> cursor.getString(cursor.getColumnIndex("first_name")), () -> cursor.getString(cursor.getColumnIndex("last_name"))).asString(), () -> content.value().contactId, contactId -> content.value().contactId = contactId), new ControlState.EnabledDisabled2(() -> content.value().isEditable)),
                // description
                new StandardField(() -> requireContext(), R.string.description, new LongTextEditControl(() -> requireContext(), () -> content.value().description, description -> content.value().description = description), new ControlState.EnabledDisabled2(() -> content.value().isEditable)),
        })));
    }

    @Override
    protected boolean isConfirmAllowed() throws Exception {
        // Runs the editability check again at confirm time instead of using the snapshot taken by
        // load().
        return new IsBusinessCaseEditable().apply(content.value().businessCaseId);
    }

    @Override
    protected void confirm() throws Exception {
        Content content = this.content.value();

        // Loads the entity fresh and overwrites all five edited values. A null contactId clears
        // the crucial contact. The updated timestamp is set to the current time before the entity
        // is saved.
        BusinessCase bc = (BusinessCase)SfaApp.getInstance().getDao(BusinessCase.class).load(content.businessCaseId);
        bc.setName(content.name);
        bc.setTypeId(content.typeId);
        bc.setCrucialContactId(content.contactId);
        bc.setDescription(content.description);
        bc.setUpdatedDatetime(new Date());
        bc.setOrgUnitId(content.orgUnitId);
        bc.save();
    }

}

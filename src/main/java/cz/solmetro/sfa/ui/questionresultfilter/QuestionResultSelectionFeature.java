/*
 * Builds a two-pane picker that lets the user choose a questionnaire, then one of its questions,
 * then a value for that question, and hands the matching CustomerQuestionResultFilter back to the
 * calling activity as its result before finishing it. The chosen questionnaire id lives in a
 * SuitcaseItem of SelectedItem that several parts read and write: the back-press handler, the
 * guide that decides which pane is visible, and the question query. Replacing that item triggers
 * watchdogs, which reload the question list and re-run the guide's update. Each list control loads
 * rows with SQL in init and stores them in the Bag under its own key. An observer on that key,
 * posted to the list view, then pushes the rows into the adapter. Most question types open a
 * DialogFragment that carries a serializable callback in its arguments, and that callback finishes
 * the activity with the filter.
 */
package cz.solmetro.sfa.ui.questionresultfilter;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.sql.ListOutcome;
import cz.solmetro.amber.dao.sql.Outcome;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.Mapped;
import cz.solmetro.amber.procedure.OneTimeProcedure;
import cz.solmetro.amber.procedure.SerializableProcedure;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.OnSingleDialogClickListener;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.ControlActivityBase;
import cz.solmetro.amber.ui.base.Suitcase;
import cz.solmetro.amber.ui.base.SuitcaseItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.common.AppBarControl;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.LoadControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.feature.Feature;
import cz.solmetro.amber.ui.base.feature.FeatureWrap;
import cz.solmetro.amber.ui.base.feature.LayoutFeature;
import cz.solmetro.amber.ui.base.feature.MultiFeature;
import cz.solmetro.amber.ui.base.feature.OnBackPressedFeature;
import cz.solmetro.amber.utils.EnumUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.amber.value.ValueWrap;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.QuestionType;
import cz.solmetro.sfa.filters.CustomerQuestionResultFilter;
import cz.solmetro.sfa.ui.InnerBorderControl;
import cz.solmetro.sfa.ui.OuterBorderControl;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.common.ControlByScreenSize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Composes the layout and back-press behaviour into one feature, and takes its state from the
 * activity, the Suitcase holding the selection and the Bag holding loaded rows.
 */
@SuppressWarnings("WeakerAccess")
public class QuestionResultSelectionFeature extends FeatureWrap {

    /**
     * Wraps the suitcase in a SuitcaseItem keyed by the SelectedItem class, supplying
     * SelectedItem::new, whose no-argument form holds NO_ID, so a fresh screen starts on the
     * questionnaire list.
     */
    public QuestionResultSelectionFeature(Value<ControlActivityBase> activity, Value<Suitcase> suitcase, Value<Bag> bag) {
        this(activity, new SuitcaseItem<>(suitcase, SelectedItem.class, SelectedItem::new), bag);
    }

    public QuestionResultSelectionFeature(Value<ControlActivityBase> activity,
                                          SuitcaseItem<SelectedItem> selectedItem,
                                          Value<Bag> bag) {
        // MultiFeature bundles the layout feature and the back-press feature so that both act on
        // the same selection item.
        super(
                new MultiFeature(
                        buildFeatures(activity, selectedItem, bag)
                )
        );
    }

    // Marks that no questionnaire is selected
    public static final UUID NO_ID = UUID.fromString("4b8d5acf-193c-47fd-a638-8f1893658f54");

    /**
     * The guide's index lambda returns 0 while NO_ID is selected, which shows the questionnaire
     * pane, and 1 otherwise, which shows the question pane. The second LoadControl's watchdog
     * announces on every selection change, so questions are reloaded for the new questionnaire.
     * The outer WatchdogControl's watchdog also announces then, so the guide's update runs again
     * and switches panes.
     */
    private static Feature[] buildFeatures(Value<ControlActivityBase> activity, SuitcaseItem<SelectedItem> selectedItem, Value<Bag> bag) {
        return new Feature[]{
                new LayoutFeature(
                        activity::value,
                        new AppBarControl(
                                activity::value,
                                R.string.questionnaire_question_result,
                                new WatchdogControl(
                                        new GuideControl(
                                                activity::value,
                                                () -> selectedItem.value().value().equals(NO_ID) ? 0 : 1,
                                                new LoadControl(
                                                        activity::value,
                                                        bag,
                                                        () -> "5a6352f4-50cf-406d-8c29-b217b4cd5dc0",
                                                        new QuestionnaireListControl(
                                                                activity::value,
                                                                bag,
                                                                selectedItem
                                                        )
                                                ),
                                                new LoadControl(
                                                        activity::value,
                                                        bag,
                                                        () -> "9e8274db-4f69-43ad-bca4-6880dcd334f2",
                                                        target -> selectedItem.observe(v -> target.announce(), false),
                                                        new ResultListControl(
                                                                activity::value,
                                                                bag,
                                                                selectedItem
                                                        )
                                                )
                                        ),
                                        target -> selectedItem.observe(v -> target.announce(), false)
                                )
                        )
                ),
                new OnBackPressedFeature(
                        activity::value,
                        v -> {
                            // On the questionnaire pane, or on a large layout where both panes are
                            // handled together, back closes the screen. Otherwise it resets the
                            // selection to NO_ID, which brings a small layout back from the
                            // question pane to the questionnaire pane instead of leaving.
                            if(selectedItem.value().value().equals(NO_ID) || activity.value().getResources().getBoolean(R.bool.large_layout)) {
                                activity.value().finish();
                            } else {
                                // Putting a new SelectedItem fires the same observers as a list
                                // click, so the guide switches back and the question list reloads.
                                selectedItem.put(new SelectedItem());
                            }
                        }
                )
        };
    }

    /**
     * Each pane is given to ControlByScreenSize together with a variant wrapped in OutfitControl
     * and InnerBorderControl. The whole guide is given to ControlByScreenSize once more with an
     * OuterBorderControl variant.
     */
    private static final class GuideControl extends ControlWrap {
        public GuideControl(Value<Context> context, Value<Integer> current, Control... controls) {
            this(context, current, new IterableOf<>(controls));
        }

        public GuideControl(Value<Context> context, Value<Integer> current, Iterable<Control> items) {
            this(context,
                    new GuideControlInternal(context, current,
                            new Mapped<>(control -> new ControlByScreenSize(context, control, new InnerBorderControl(context, new OutfitControl(context, control))), items)));
        }

        /**
         * Private so the bordered wrapping is applied once, and only through the public
         * constructors.
         */
        private GuideControl(Value<Context> context, Control control) {
            super(new ControlByScreenSize(context, control, new OuterBorderControl(context, control)));
        }
    }

    /**
     * Lays its panes out in a horizontal row and, on small layouts, shows only the pane whose
     * iteration position equals the current index.
     */
    private static final class GuideControlInternal implements Control {
        private final Value<Context> context;
        private final Value<Integer> current;
        private final Iterable<Control> content;

        private GuideControlInternal(Value<Context> context, Value<Integer> current, Iterable<Control> content) {
            this.context = context;
            this.current = current;
            this.content = content;
        }

        @Override
        public void init() throws Exception {
            for (Control control : content) {
                control.init();
            }
        }

        @Override
        public View view() throws Exception {
            // An anonymous LinearLayout subclass whose instance initializer configures it and adds
            // every pane's view as it is built.
            return new LinearLayout(context.value()) {{
                setOrientation(HORIZONTAL);
                // LayoutTransition animates the panes appearing and disappearing when update
                // toggles their visibility.
                setLayoutTransition(new LayoutTransition());

                for (Control control : content) {
                    View view = control.view();

                    // Zero width with weight 1 shares the row equally among visible panes. A GONE
                    // pane takes no space, so a single visible pane gets the full width.
                    addView(view, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                }
            }};
        }

        @Override
        public void update() throws Exception {
            // On a large layout every pane is updated and visibility is left alone, so panes not
            // hidden earlier stay on screen together.
            if (context.value().getResources().getBoolean(R.bool.large_layout)) {
                for (Control control : content) {
                    control.update();
                }
            } else {
                // Hides every non-current pane first, then updates and shows the current one. For
                // example, with two panes and current 1, pane 0 becomes GONE and pane 1 is updated
                // and made VISIBLE. If current matches no position, all panes end up hidden.
                Integer current1 = current.value();
                int index = 0;
                for (Control control : content) {
                    // Integer.equals receives the int index boxed as an Integer, so the comparison
                    // is by value.
                    if (!current1.equals(index)) {
                        control.view().setVisibility(View.GONE);
                    }
                    index++;
                }

                index = 0;
                for (Control control : content) {
                    if (current1.equals(index)) {
                        control.update();
                        control.view().setVisibility(View.VISIBLE);
                    }
                    index++;
                }
            }
        }

        @Override
        public void clear() throws Exception {
            for (Control control : content) {
                control.clear();
            }
        }
    }

    /**
     * Forwards every call to the wrapped control and, from init on, also re-runs the wrapped
     * control's update each time the watchdog announces.
     */
    private static final class WatchdogControl implements Control {
        private final Control origin;
        private final Watchdog watchdog;

        public WatchdogControl(Control origin, Watchdog watchdog) {
            this.origin = origin;
            this.watchdog = watchdog;
        }

        @Override
        public void init() throws Exception {
            // Initialises the wrapped control before registering with the watchdog, so an update
            // fired through the watchdog runs on an initialised control.
            origin.init();

            watchdog.watch(origin::update);
        }

        @Override
        public View view() throws Exception {
            return origin.view();
        }

        @Override
        public void update() throws Exception {
            origin.update();
        }

        @Override
        public void clear() throws Exception {
            origin.clear();
        }
    }

    /**
     * Immutable holder of the selected questionnaire id: the value lambda returns the id fixed at
     * construction, so changing the selection means putting a new instance into the SuitcaseItem.
     */
    private static final class SelectedItem extends ValueWrap<UUID> implements Serializable {
        public SelectedItem() {
            this(NO_ID);
        }

        public SelectedItem(UUID id) {
            super(() -> id);
        }
    }

    /**
     * Left-hand pane: lists active questionnaires after a synthetic "all" row, and turns a tap
     * into either an immediate All result or a new selection.
     */
    private static final class QuestionnaireListControl implements Control {

        private final Value<Activity> activity;
        private final Value<Bag> bag;
        private final SuitcaseItem<SelectedItem> selectedItem;
        /**
         * Loads the rows from SQL when init runs, and the Bag then carries them to the adapter.
         */
        private final Outcome<List<Item>> outcome;
        private final Value<View> view;
        private final Procedure<Void> initialization;

        private QuestionnaireListControl(Value<Activity> activity,
                                         Value<Bag> bag,
                                         SuitcaseItem<SelectedItem> selectedItem) {
            this.activity = activity;
            this.bag = bag;
            this.selectedItem = selectedItem;
            this.outcome = new ListOutcome<>(
                    (Text) () -> {
                        SfaDate today = SfaDate.getToday();
                        return "SELECT id, name " +
                                "FROM tblQuestionnaire " +
                                "WHERE state = 'A' " +
                                "AND valid_from <= " + today + " " +
                                "AND (valid_to >= " + today + " OR valid_to IS NULL) " +
                                "ORDER BY name";
                    },
                    (cursor) -> new QuestionnaireItem(
                            UUID.fromString(cursor.getString(cursor.getColumnIndex("id"))),
                            cursor.getString(cursor.getColumnIndex("name"))
                    )
            );
            // Cached makes sure the ListView and its listener are created once and reused by
            // view() and by the observer.
            this.view = new Cached<>(() -> new ListView(this.activity.value()) {{
                // Single-choice mode lets the checked row mark the current selection.
                setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                setDrawSelectorOnTop(true);

                setAdapter(
                        new SimpleAdapter(
                                new StandardListItemControl<>(
                                        activity::value,
                                        new MainTextListItemControl<>(Item::title)
                                )
                        )
                );

                // Position 0 is the AllItem inserted by init.
                setOnItemClickListener((parent, view, position, id) -> {
                    // Tapping "all" skips the question pane and finishes right away with an All
                    // filter in the result intent under the CustomerQuestionResultFilter key.
                    if (position == 0) {
                        try {
                            CustomerQuestionResultFilter.All questionResultFilter = new CustomerQuestionResultFilter.All();
                            Intent data = new Intent();
                            data.putExtra("CustomerQuestionResultFilter", questionResultFilter);
                            QuestionnaireListControl.this.activity.value().setResult(Activity.RESULT_OK, data);
                            QuestionnaireListControl.this.activity.value().finish();
                        } catch (Exception ex) {
                            LogMessage.logException(ex);
                        }
                    } else {
                        ((ListView) parent).setItemChecked(position, true);
                        try {
                            QuestionnaireListControl.this.selectedItem.put(new SelectedItem(((Item) (((ListView) parent).getAdapter()).getItem(position)).id()));
                        } catch (Exception e) {
                            LogMessage.logException(e);
                        }
                    }
                });
            }});
            // OneTimeProcedure runs this setup only once, whichever of init or view gets there
            // first. It registers the Bag observer and then makes sure the key holds a list.
            this.initialization = new OneTimeProcedure<>(v -> {
                this.bag.value().observe(
                        () -> "QuestionnaireListControl",
                        changed -> view.value().post(() -> {
                            try {
                                ((EnhancedListAdapter<Item>)((ListView) this.view.value()).getAdapter()).setItems(this.bag.value().value(() -> "QuestionnaireListControl", List.class, () -> null));

                                // Each time the items are replaced, re-checks the row whose id
                                // equals the current selection. With NO_ID selected, the AllItem
                                // at position 0 matches, so the "all" row is checked.
                                UUID selected = selectedItem.value().value();

                                for (int i = 0; i < ((ListView) view.value()).getAdapter().getCount(); i++)
                                    if (((Item) (((ListView) view.value()).getAdapter()).getItem(i)).id().equals(selected)) {
                                        ((ListView) view.value()).setItemChecked(i, true);
                                        break;
                                    }
                            } catch (Exception ex) {
                                LogMessage.logException(ex);
                            }
                        }), true
                );

                // Seeds the key with an empty list only when it is absent, so rows already stored
                // under it are kept.
                this.bag.value().putIfNotExists(() -> "QuestionnaireListControl", List.class, ArrayList::new);
            });
        }

        /**
         * Loads the questionnaires, prepends the "all" row so it sits at position 0 as the click
         * handler expects, and stores the list. The Bag observer then fills the adapter.
         */
        @Override
        public void init() throws Exception {
            initialization.execute(null);

            List<Item> items = outcome.load();
            items.add(0, new AllItem());

            bag.value().put(() -> "QuestionnaireListControl", List.class, items);
        }

        @Override
        public View view() throws Exception {
            // Runs the one-time setup here as well, so the observer exists even if the view is
            // requested before init.
            initialization.execute(null);

            return view.value();
        }

        @Override
        public void clear() throws Exception {
            // nothing
        }

        @Override
        public void update() throws Exception {
            // nothing
        }

    }

    /**
     * Shared row model that lets the synthetic "all" entry and real questionnaires sit in the same
     * adapter.
     */
    private interface Item {
        UUID id();

        String title();
    }

    /**
     * The "all" entry. Its id is NO_ID, so it matches the selection whenever no questionnaire is
     * chosen.
     */
    private static final class AllItem implements Item {

        @Override
        public UUID id() {
            return NO_ID;
        }

        @Override
        public String title() {
            return "(Vše)";
        }

    }

    /**
     * One questionnaire row, holding its id and the display name read from the query.
     */
    private static final class QuestionnaireItem implements Item {

        private final UUID id;
        private final String name;

        private QuestionnaireItem(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public UUID id() {
            return id;
        }

        @Override
        public String title() {
            return name;
        }
    }

    /**
     * One question row. The type is kept as the raw stored string and is converted to QuestionType
     * when needed. Options holds the answer choices joined by semicolons, which the option dialogs
     * split apart.
     */
    private static final class ResultItem {
        private final UUID id;
        private final String text;
        private final String type;
        private final String description;
        private final String options;

        private ResultItem(UUID id,
                           String text,
                           String type,
                           String description,
                           String options) {
            this.id = id;
            this.text = text;
            this.type = type;
            this.description = description;
            this.options = options;
        }

        public UUID id() {
            return id;
        }

        public String text() {
            return text;
        }

        public String type() {
            return type;
        }

        public String typeStr() {
            // Converts the stored type to its QuestionType and looks up that constant's string
            // resource through the application instance. This text is shown as the row's info
            // line.
            return SfaApp.getInstance().getString(EnumUtils.valueToEnum(QuestionType.class, type).getResourceId());
        }

        public String description() {
            return description;
        }

        public String options() {
            return options;
        }
    }

    /**
     * Right-hand pane: lists the selected questionnaire's questions and, on a tap, gathers a value
     * suited to the question's type before returning the filter.
     */
    private static final class ResultListControl implements Control {

        private final Value<FragmentActivity> activity;
        private final Value<Bag> bag;
        private final Outcome<List<ResultItem>> outcome;
        private final Value<View> view;
        private final Procedure<Void> initialization;

        private ResultListControl(Value<FragmentActivity> activity,
                                  Value<Bag> bag,
                                  SuitcaseItem<SelectedItem> selectedItem) {
            this.activity = activity;
            this.bag = bag;
            // The query reads the selection when it runs, so each reload triggered by a selection
            // change loads that questionnaire's active questions, ordered by position.
            this.outcome = new ListOutcome<>(
                    (Text) () ->
                            "SELECT id, question_text, type, description, options " +
                                    "FROM tblQuestion " +
                                    "WHERE questionnaire_uid = '" + selectedItem.value().value() + "' " +
                                    "AND state = 'A' " +
                                    "ORDER BY position",
                    (cursor) -> new ResultItem(
                            UUID.fromString(cursor.getString(cursor.getColumnIndex("id"))),
                            cursor.getString(cursor.getColumnIndex("question_text")),
                            cursor.getString(cursor.getColumnIndex("type")),
                            cursor.getString(cursor.getColumnIndex("description")),
                            cursor.getString(cursor.getColumnIndex("options"))
                    )
            );
            // Cached makes sure the list and its click handling are built once. Each row shows the
            // question text, its localised type and its description.
            this.view = new Cached<>(() -> new ListView(this.activity.value()) {{
                setDrawSelectorOnTop(true);

                setAdapter(
                        new SimpleAdapter(
                                new StandardListItemControl<>(
                                        activity::value,
                                        new DetailsListItemControl<ResultItem>(
                                                new MainTextListItemControl<>(ResultItem::text),
                                                new InfoTextListItemControl<>(ResultItem::typeStr),
                                                new LongTextListItemControl<>(ResultItem::description)
                                        )
                                )
                        )
                );
                // Every branch of the switch below either finishes at once, shows a toast, or
                // shows a dialog. A dialog gets the question text as its title and an "action"
                // callback that builds the filter for this question's id and text, sets it as the
                // result and finishes.
                setOnItemClickListener((parent, view, position, id) -> {
                    ResultItem item = (ResultItem) ((ListView) parent).getAdapter().getItem(position);

                    try {
                        // The switch has no default, so any type without a case does nothing on a
                        // tap.
                        switch (EnumUtils.valueToEnum(QuestionType.class, item.type)) {
                            case CONFIRMATION:
                                // A confirmation question needs no value, so the filter is
                                // returned without a dialog.
                                CustomerQuestionResultFilter.Selected questionResultFilter1 = new CustomerQuestionResultFilter.Selected(item.id, item.text, new CustomerQuestionResultFilter.SpecificFilter.ConfirmationFilter());
                                Intent data1 = new Intent();
                                data1.putExtra("CustomerQuestionResultFilter", questionResultFilter1);
                                ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, data1);
                                ResultListControl.this.activity.value().finish();
                                break;
                            // A date question opens DateDialog, and the chosen date becomes a
                            // DateFilter.
                            case DATE:
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("title", item.text);
                                bundle2.putSerializable("action", new SerializableProcedure<SfaDate>() {
                                    @Override
                                    public void execute(SfaDate date) throws Exception {
                                        CustomerQuestionResultFilter.Selected questionResultFilter = new CustomerQuestionResultFilter.Selected(item.id, item.text, new CustomerQuestionResultFilter.SpecificFilter.DateFilter(date));
                                        Intent data = new Intent();
                                        data.putExtra("CustomerQuestionResultFilter", questionResultFilter);
                                        ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, data);
                                        ResultListControl.this.activity.value().finish();
                                    }
                                });
                                DialogFragment dialog2 = new DateDialog();
                                dialog2.setArguments(bundle2);
                                dialog2.show(ResultListControl.this.activity.value().getSupportFragmentManager(), "DateDialog");
                                break;
                            // Photo questions cannot be filtered, so the user only sees a toast
                            // and stays on the list.
                            case PHOTO:
                                ScreenUtils.showToast(activity.value(), activity.value().getString(R.string.filter_question_result_photo_not_supported));
                                break;
                            // A text question opens TextDialog, which passes on only text that is
                            // not blank.
                            case TEXT:
                                Bundle bundle3 = new Bundle();
                                bundle3.putString("title", item.text);
                                bundle3.putSerializable("action", new SerializableProcedure<String>() {
                                    @Override
                                    public void execute(String text) throws Exception {
                                        CustomerQuestionResultFilter.Selected questionResultFilter = new CustomerQuestionResultFilter.Selected(item.id, item.text, new CustomerQuestionResultFilter.SpecificFilter.TextFilter(text));
                                        Intent data = new Intent();
                                        data.putExtra("CustomerQuestionResultFilter", questionResultFilter);
                                        ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, data);
                                        ResultListControl.this.activity.value().finish();
                                    }
                                });
                                DialogFragment dialog3 = new TextDialog();
                                dialog3.setArguments(bundle3);
                                dialog3.show(ResultListControl.this.activity.value().getSupportFragmentManager(), "DateDialog");
                                break;
                            // The dialog gets the options split on ";" and reports the index of
                            // the tapped row. The callback splits the same string the same way, so
                            // indices line up. For example, with "red;green;blue", index 1 gives
                            // "green".
                            case ONE_OPTION:
                                Bundle bundle = new Bundle();
                                bundle.putString("title", item.text);
                                bundle.putStringArray("options", TextUtils.split(item.options, ";", false));
                                bundle.putSerializable("action", new SerializableProcedure<Integer>() {
                                    @Override
                                    public void execute(Integer selectedPosition) throws Exception {
                                        CustomerQuestionResultFilter.Selected questionResultFilter = new CustomerQuestionResultFilter.Selected(item.id, item.text, new CustomerQuestionResultFilter.SpecificFilter.OneOptionFilter(TextUtils.split(item.options, ";", false)[selectedPosition]));
                                        Intent data = new Intent();
                                        data.putExtra("CustomerQuestionResultFilter", questionResultFilter);
                                        ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, data);
                                        ResultListControl.this.activity.value().finish();
                                    }
                                });
                                DialogFragment dialog = new OneOptionDialog();
                                dialog.setArguments(bundle);
                                dialog.show(ResultListControl.this.activity.value().getSupportFragmentManager(), "OneOptionDialog");
                                break;
                            // Maps each reported position back to its option. For example, with
                            // "red;green;blue" and positions [0, 2], the filter gets ["red",
                            // "blue"]. If nothing is checked, an empty list is passed on.
                            case MORE_OPTIONS:
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("title", item.text);
                                bundle1.putStringArray("options", TextUtils.split(item.options, ";", false));
                                bundle1.putSerializable("action", new SerializableProcedure<List<Integer>>() {
                                    @Override
                                    public void execute(List<Integer> selectedPositions) throws Exception {
                                        List<String> selectedOptions = new ArrayList<>();
                                        for (Integer position : selectedPositions) {
                                            selectedOptions.add(TextUtils.split(item.options, ";", false)[position]);
                                        }

                                        CustomerQuestionResultFilter.Selected questionResultFilter = new CustomerQuestionResultFilter.Selected(item.id, item.text, new CustomerQuestionResultFilter.SpecificFilter.MoreOptionFilter(selectedOptions));
                                        Intent data = new Intent();
                                        data.putExtra("CustomerQuestionResultFilter", questionResultFilter);
                                        ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, data);
                                        ResultListControl.this.activity.value().finish();
                                    }
                                });
                                DialogFragment dialog1 = new MoreOptionDialog();
                                dialog1.setArguments(bundle1);
                                dialog1.show(ResultListControl.this.activity.value().getSupportFragmentManager(), "OneOptionDialog");
                                break;
                            // YesNoDialog reports true for the yes row and false for the no row,
                            // which becomes a BoolFilter.
                            case YES_NO:
                                Bundle bundle4 = new Bundle();
                                bundle4.putString("title", item.text);
                                bundle4.putSerializable("action", new SerializableProcedure<Boolean>() {
                                    @Override
                                    public void execute(Boolean value) throws Exception {
                                        CustomerQuestionResultFilter.Selected questionResultFilter = new CustomerQuestionResultFilter.Selected(item.id, item.text, new CustomerQuestionResultFilter.SpecificFilter.BoolFilter(value));
                                        Intent data = new Intent();
                                        data.putExtra("CustomerQuestionResultFilter", questionResultFilter);
                                        ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, data);
                                        ResultListControl.this.activity.value().finish();
                                    }
                                });
                                DialogFragment dialog4 = new YesNoDialog();
                                dialog4.setArguments(bundle4);
                                dialog4.show(ResultListControl.this.activity.value().getSupportFragmentManager(), "YesNoDialog");
                                break;
                            // IntDialog reports the parsed integer for an IntegerFilter.
                            case INTEGER_NUMBER:
                                Bundle bundle5 = new Bundle();
                                bundle5.putString("title", item.text);
                                bundle5.putSerializable("action", new SerializableProcedure<Integer>() {
                                    @Override
                                    public void execute(Integer value) throws Exception {
                                        CustomerQuestionResultFilter.Selected questionResultFilter = new CustomerQuestionResultFilter.Selected(item.id, item.text, new CustomerQuestionResultFilter.SpecificFilter.IntegerFilter(value));
                                        Intent data = new Intent();
                                        data.putExtra("CustomerQuestionResultFilter", questionResultFilter);
                                        ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, data);
                                        ResultListControl.this.activity.value().finish();
                                    }
                                });
                                DialogFragment dialog5 = new IntDialog();
                                dialog5.setArguments(bundle5);
                                dialog5.show(ResultListControl.this.activity.value().getSupportFragmentManager(), "IntegerDialog");
                                break;
                            // DecimalDialog reports an SfaDecimal for a DecimalFilter.
                            case DECIMAL_NUMBER:
                                Bundle bundle6 = new Bundle();
                                bundle6.putString("title", item.text);
                                bundle6.putSerializable("action", new SerializableProcedure<SfaDecimal>() {
                                    @Override
                                    public void execute(SfaDecimal value) throws Exception {
                                        CustomerQuestionResultFilter.Selected questionResultFilter = new CustomerQuestionResultFilter.Selected(item.id, item.text, new CustomerQuestionResultFilter.SpecificFilter.DecimalFilter(value));
                                        Intent data = new Intent();
                                        data.putExtra("CustomerQuestionResultFilter", questionResultFilter);
                                        ResultListControl.this.activity.value().setResult(Activity.RESULT_OK, data);
                                        ResultListControl.this.activity.value().finish();
                                    }
                                });
                                DialogFragment dialog6 = new DecimalDialog();
                                dialog6.setArguments(bundle6);
                                dialog6.show(ResultListControl.this.activity.value().getSupportFragmentManager(), "DecimalDialog");
                                break;
                        }
                    } catch (Exception ex) {
                        LogMessage.logException(ex);
                    }
                });
            }});
            // One-time setup mirroring the questionnaire list: observe this control's Bag key and
            // repaint the adapter on the UI thread. No row is re-checked, because taps here do not
            // keep a selection.
            this.initialization = new OneTimeProcedure<>(v -> {
                bag.value().observe(
                        () -> "ResultListControl",
                        changed -> view.value().post(() -> {
                            try {
                                ((EnhancedListAdapter<ResultItem>) ((ListView) this.view.value()).getAdapter()).setItems(bag.value().value(() -> "ResultListControl", List.class, () -> null));
                            } catch (Exception e) {
                                LogMessage.logException(e);
                            }
                        }), true
                );

                // Creates the key with an empty list only if nothing is stored there yet.
                bag.value().putIfNotExists(() -> "ResultListControl", List.class, ArrayList::new);
            });
        }

        @Override
        public void init() throws Exception {
            // Runs the setup before loading, so the observer is already registered when the rows
            // are put into the Bag.
            initialization.execute(null);

            List<ResultItem> items = outcome.load();

            bag.value().put(() -> "ResultListControl", List.class, items);
        }

        @Override
        public View view() throws Exception {
            initialization.execute(null);

            return view.value();
        }

        @Override
        public void clear() throws Exception {

        }

        @Override
        public void update() throws Exception {

        }

    }

    /**
     * Offers yes and no as list items and calls the stored action with true for the first item and
     * false for the second. Cancel only closes the dialog.
     */
    @SuppressLint("ValidFragment")
    public static final class YesNoDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setItems(
                            new CharSequence[]{getString(R.string.yes), getString(R.string.no)},
                            new OnSingleDialogClickListener() {
                                @Override
                                public void onSingleClick(DialogInterface dialog, int which) {
                                    try {
                                        ((SerializableProcedure<Boolean>) getArguments().getSerializable("action")).execute(which == 0);
                                    } catch (Exception e) {
                                        LogMessage.logException(e);
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }

    /**
     * Shows the options as a single-choice list with nothing preselected (checked item -1). A tap
     * calls the stored action straight away with the tapped index, with no apply button.
     */
    @SuppressLint("ValidFragment")
    public static final class OneOptionDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] items = getArguments().getStringArray("options");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, android.R.id.text1, items);

            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setSingleChoiceItems(adapter, -1, new OnSingleDialogClickListener() {
                        @Override
                        public void onSingleClick(DialogInterface dialog, int which) {
                            try {
                                ((SerializableProcedure<Integer>) getArguments().getSerializable("action")).execute(which);
                            } catch (Exception e) {
                                LogMessage.logException(e);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }

    /**
     * Multi-choice list that keeps the checked rows across pause/resume and saved state, and
     * passes the checked positions to the stored action when apply is pressed.
     */
    @SuppressLint("ValidFragment")
    public static final class MoreOptionDialog extends DialogFragment {

        private static final String SAVED_INSTANCE_SELECTED_POSITIONS = "cz.solmetro.sfa.ui.questionresultfilter.QuestionResultActivity.MoreOptionDialog.Selected";

        private List<Integer> selected;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Restores the positions from saved state after re-creation. Otherwise it starts with
            // none checked.
            selected = savedInstanceState == null ? new ArrayList<>() : savedInstanceState.getIntegerArrayList(SAVED_INSTANCE_SELECTED_POSITIONS);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String[] items = getArguments().getStringArray("options");

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, items);

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setAdapter(adapter, null)
                    .setPositiveButton(R.string.apply, new OnSingleDialogClickListener() {

                        @Override
                        public void onSingleClick(DialogInterface dialog, int which) {
                            try {
                                ((SerializableProcedure<List<Integer>>) getArguments().getSerializable("action")).execute(selectedPositions());
                            } catch (Exception e) {
                                LogMessage.logException(e);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            // The choice mode is set on the created dialog's list so that getCheckedItemPositions
            // tracks the user's checks.
            dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            return dialog;
        }

        /**
         * Reapplies the remembered checks to every row. For example, remembered [0, 2] checks rows
         * 0 and 2 and unchecks the rest.
         */
        @Override
        public void onResume() {
            super.onResume();

            ListView listview = ((AlertDialog) getDialog()).getListView();

            for (int i = 0; i < listview.getAdapter().getCount(); i++) {
                listview.setItemChecked(i, this.selected.contains(i));
            }
        }

        /**
         * Captures the current checks so that the next onResume restores them, not an older list.
         */
        @Override
        public void onPause() {
            super.onPause();

            selected = selectedPositions();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            outState.putIntegerArrayList(SAVED_INSTANCE_SELECTED_POSITIONS, selectedPositions());
        }

        /**
         * The sparse array can hold false entries for rows that were unchecked again, so only true
         * values are kept. For example, {0:true, 1:false, 2:true} gives [0, 2].
         */
        private ArrayList<Integer> selectedPositions() {
            ArrayList<Integer> selectedPositions = new ArrayList<>();
            SparseBooleanArray checkedItems = ((AlertDialog) getDialog()).getListView().getCheckedItemPositions();
            for (int i = 0; i < checkedItems.size(); i++) {
                if (checkedItems.valueAt(i)) {
                    selectedPositions.add(checkedItems.keyAt(i));
                }
            }
            return selectedPositions;
        }
    }

    /**
     * Date picker that opens on today and passes the picked date, converted to SfaDate, to the
     * stored action.
     */
    @SuppressLint("ValidFragment")
    public static final class DateDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            SfaDate today = SfaDate.getToday();

            // the picker works with zero-based months, SfaDate with one-based ones
            return new DatePickerDialog(
                    getActivity(), (view, year, month, dayOfMonth) -> {
                        try {
                            ((SerializableProcedure<SfaDate>) getArguments().getSerializable("action")).execute(new SfaDate(year, month + 1, dayOfMonth));
                        } catch (Exception ex) {
                            LogMessage.logException(ex);
                        }
                    }, today.getYear(), today.getMonth() - 1, today.getDay())

            {{
                // Runs in the picker's instance initializer, giving the picker the question text
                // as its title.
                setTitle(getArguments().getString("title"));
            }};
        }

    }

    /**
     * Free-text input whose apply button accepts only text that is not blank and passes it on
     * untrimmed.
     */
    @SuppressLint("ValidFragment")
    public static final class TextDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final EditText editText = new EditText(getContext());
            editText.requestFocus();

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setView(editText)
                    .setPositiveButton(R.string.apply, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            // The positive button is available from getButton only once the dialog is shown, so
            // its listener is replaced here. That lets a blank entry keep the dialog open instead
            // of the default dismiss.
            dialog.setOnShowListener((dlg) ->
                    ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            String text = editText.getText().toString();
                            // Text that is only whitespace counts as empty and shows the
                            // required-value error on the field.
                            if (text.trim().length() == 0) {
                                editText.setError(getString(R.string.required_value));
                            } else {
                                try {
                                    ((SerializableProcedure<String>) getArguments().getSerializable("action")).execute(text);
                                } catch (Exception ex) {
                                    LogMessage.logException(ex);
                                }
                                // Dismisses even when the action threw, because that exception has
                                // already been logged.
                                dlg.dismiss();
                            }
                        }
                    }));

            return dialog;
        }

    }

    /**
     * Number entry that turns the text into an SfaDecimal and keeps the dialog open on empty or
     * unparsable input.
     */
    @SuppressLint("ValidFragment")
    public static final class DecimalDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final EditText editText = new EditText(getContext());
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setSelectAllOnFocus(true);
            // DigitsKeyListener with sign and decimal enabled limits typing to digits, a sign and
            // a decimal separator.
            editText.setKeyListener(DigitsKeyListener.getInstance(true, true));
            editText.requestFocus();

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setView(editText)
                    .setPositiveButton(R.string.apply, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.setOnShowListener((dlg) -> {
                // negativni chovani je defaultni
                ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnSingleClickListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onSingleClick(View v) {
                        // Trims and turns a decimal comma into a dot before parsing. For example,
                        // " 3,5 " becomes "3.5".
                        String text = editText.getText().toString().trim().replace(',', '.');
                        if (text.length() > 0) {
                            SfaDecimal number;
                            try {
                                number = new SfaDecimal(text);
                            } catch (NumberFormatException ignore) {
                                // An unparsable number shows an error on the field and returns
                                // early, so the dialog stays open.
                                editText.setError(getString(R.string.number_format_error));
                                return;
                            }
                            try {
                                ((SerializableProcedure<SfaDecimal>) getArguments().getSerializable("action")).execute(number);
                            } catch (Exception ex) {
                                LogMessage.logException(ex);
                            }
                            dlg.dismiss();
                        } else {
                            // Empty input shows a toast and leaves the dialog open.
                            Toast.makeText(getActivity(), getString(R.string.required_value), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            });

            return dialog;
        }
    }

    /**
     * Integer entry through the NumberPicker, which starts at 0 and does not allow an empty value.
     */
    @SuppressLint("ValidFragment")
    public static final class IntDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final NumberPicker numberPicker = new NumberPicker(getContext());
            numberPicker.setAllowNullValue(false);
            numberPicker.setCurrentValue(0);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setView(numberPicker)
                    .setPositiveButton(R.string.apply, null)
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.setOnShowListener((dlg) -> {
                // negativni chovani je defaultni
                ((AlertDialog) dlg).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnSingleClickListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onSingleClick(View v) {
                        // The picker's text is parsed with Integer.parseInt, so "-12" gives -12.
                        // Text such as "12.5", or a number outside the int range, throws
                        // NumberFormatException and gets a toast instead.
                        String text = numberPicker.getInputText();
                        if (text.length() > 0) {
                            int number;
                            try {
                                number = Integer.parseInt(text);
                            } catch (NumberFormatException ignore) {
                                Toast.makeText(getActivity(), getString(R.string.number_format_error), Toast.LENGTH_LONG).show();
                                return;
                            }
                            try {
                                ((SerializableProcedure<Integer>) getArguments().getSerializable("action")).execute(number);
                            } catch (Exception ex) {
                                LogMessage.logException(ex);
                            }
                            // Dismisses only after a successful parse. Any failure of the action
                            // has been logged by then.
                            dlg.dismiss();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.required_value), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            });

            return dialog;
        }
    }

}

/*
 * Lists the activity-related questionnaires available to one customer today and opens a chosen
 * questionnaire's detail. The customer id is resolved in onCreate, and onActivityCreated sets the
 * title and builds the list adapter from ActivityQuestionnaireListData. A click shows a dialog on
 * large layouts or starts DetailActivity with QuestionnaireDetailFragmentProvider otherwise.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.data.ActivityQuestionnaireListData;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.QuestionnaireType;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailDialog;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailFragmentProvider;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireEntityStateIconColor;
import cz.solmetro.sfa.ui.questionnaire.QuestionnaireListItemControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class CustomerQuestionnaireFragment extends ListFragmentBase {

    /**
     * Taken from a hosting ICustomerProvider activity or from the item_id argument; it stays unset
     * when there are no arguments.
     */
    private UUID _customerId;

    private TextView lblTitle;

    // Adapters
    private EnhancedListAdapter<ActivityQuestionnaireListData> _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof ICustomerProvider) {
            _customerId = ((ICustomerProvider)activity).getCustomer().getId();
        }
        else {
            if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"))
                _customerId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.customer_questionnaire_fragment, container, false);
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView lv = getListView();
        lv.setDrawSelectorOnTop(true);

        updateControls();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _adapter = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);
        ActivityQuestionnaireListData item = _adapter.getItem(position);

        // Large layouts show the detail as a dialog over the list; smaller ones open a separate
        // activity.
        if (getResources().getBoolean(R.bool.large_layout)) {
            QuestionnaireDetailDialog.newInstance(this, item.questionnaireId, _customerId).show(getFragmentManager(), "detail");
        } else {
            Bundle arguments = new Bundle();
            arguments.putSerializable("id", item.questionnaireId);
            // The customer id is passed as a string under this key, while the questionnaire id
            // goes in as a Serializable under "id".
            arguments.putString("cz.solmetro.sfa.ui.questionnaire.QuestionnaireDetailActivity.CustomerUid", _customerId.toString());
            arguments.putSerializable("detail", QuestionnaireDetailFragmentProvider.class);

            Intent detailIntent = new Intent(getActivity(), DetailActivity.class);
            detailIntent.putExtras(arguments);
            startActivity(detailIntent);
        }
    }

    private void findViews(View view) {
        lblTitle = view.findViewById(R.id.lblTitle);
    }

    private void updateControls() {
        lblTitle.setText(getCustomer().getName());
        updateList();
    }

    private void updateList() {
        List<QuestionnaireType> types = new ArrayList<>();
        // Only ACTIVITY_RELATED questionnaires are requested, for today's date.
        types.add(QuestionnaireType.ACTIVITY_RELATED);

        List<ActivityQuestionnaireListData> data = ActivityQuestionnaireListData.getData(getCustomer(), SfaDate.getToday(), types, false, null);
        // Each row nests controls: the standard item wraps an entity-state control that adds a
        // speech-balloon icon coloured by QuestionnaireEntityStateIconColor, around a
        // questionnaire row whose info text is the pluralized question count, e.g. 5 gives the
        // plural form for 5.
        _adapter = new SimpleAdapter<>(new StandardListItemControl<>(() -> getContext(),
        new EntityStateListItemControl<>(
                            new QuestionnaireListItemControl(
                                    () -> Objects.requireNonNull(getActivity()),
                                    new InfoTextListItemControl<>((ActivityQuestionnaireListData it) ->
                                            getResources().getQuantityString(R.plurals.question_number, it.questionTotalCount, it.questionTotalCount))),
                            (ActivityQuestionnaireListData it) -> Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.ic_speech_balloon_question)),
                            new QuestionnaireEntityStateIconColor(() -> getContext())))
            );

        _adapter.setItems(data);
        
        setListAdapter(_adapter);
    }

    private Customer getCustomer() {
        // Loads the customer from the DAO each time, so the title and list use the current stored
        // record.
        return getDao(Customer.class).load(_customerId);
    }
}

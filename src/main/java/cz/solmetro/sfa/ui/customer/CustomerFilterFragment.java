/*
 * Edits a CustomerFilter through a form with three text fields, a question result button and an
 * apply button. The filter comes from setFilter or from saved state, or is created empty in
 * onConfigureView. The text fields are read back into it only on apply, while the question result
 * is written as soon as QuestionResultSelectionActivity returns. Apply passes the same filter
 * object to the ICustomerFilterListener found among the parents and dismisses the hosting dialog,
 * if there is one.
 */
package cz.solmetro.sfa.ui.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.filters.CustomerFilter;
import cz.solmetro.sfa.ui.IFilterFragment;
import cz.solmetro.sfa.filters.CustomerQuestionResultFilter;
import cz.solmetro.sfa.ui.questionresultfilter.QuestionResultSelectionActivity;

/**
 * Edits a customer filter (part of the name, code, part of the city, a question result picked in
 * QuestionResultSelectionActivity); apply hands it to the
 * ICustomerFilterListener above.
 */
public class CustomerFilterFragment extends FragmentBase implements IFilterFragment, View.OnClickListener {

    private static final String EXTRA_FILTER = "cz.solmetro.sfa.ui.customer.CustomerFilterFragment.Filter";
    /**
     * Request code that onActivityResult matches to recognise the question result.
     */
    private static final int REQUEST_QUESTION_RESULT = 1;

    @IView
    private EditText txtName;

    @IView
    private EditText txtCode;

    @IView
    private EditText txtCity;

    @IView
    private Button btnQuestionResult;

    @IView
    private Button btnApply;

    /**
     * Shared by the form and the listener: apply hands over this object, not a copy.
     */
    private CustomerFilter _filter;

    /**
     * Sets the filter the form shows and edits.
     */
    @Override
    public void setFilter(Object filter) {
        _filter = (CustomerFilter) filter;
        // txtName is bound only once the view is configured; before that the filter is just
        // stored, and onConfigureView shows it.
        if (txtName != null) {
            showFilter();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.customer_filter_fragment;
    }

    @Override
    protected void onConfigureView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onConfigureView(view, inflater, container, savedInstanceState);
        // Saved state wins over a filter set before recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_FILTER)) {
            _filter = (CustomerFilter) savedInstanceState.getSerializable(EXTRA_FILTER);
        }
        // Ensures a filter exists before showFilter and the click handlers read it.
        if (_filter == null) {
            _filter = new CustomerFilter();
        }
        btnApply.setOnClickListener(this);
        btnQuestionResult.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), QuestionResultSelectionActivity.class), REQUEST_QUESTION_RESULT));
        showFilter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The filter is serialized, including a question result that was chosen but not yet
        // applied.
        outState.putSerializable(EXTRA_FILTER, _filter);
    }

    private void showFilter() {
        txtName.setText(_filter.NameLike);
        txtCode.setText(_filter.Code);
        txtCity.setText(_filter.CityLike);
        showQuestionResult();
    }

    private void showQuestionResult() {
        if (_filter.questionResult instanceof CustomerQuestionResultFilter.Selected) {
            btnQuestionResult.setText(((CustomerQuestionResultFilter.Selected) _filter.questionResult).questionText);
        } else {
            btnQuestionResult.setText(R.string.questionnaire_question_result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the question result unchanged.
        if (requestCode == REQUEST_QUESTION_RESULT && resultCode == Activity.RESULT_OK) {
            _filter.questionResult = (CustomerQuestionResultFilter) data.getSerializableExtra("CustomerQuestionResultFilter");
            showQuestionResult();
        }
    }

    /**
     * Trims the input and turns blank input into null: " Brno " gives "Brno", and "   " gives
     * null.
     */
    private static String text(EditText field) {
        String value = field.getText().toString().trim();
        return TextUtils.isEmpty(value) ? null : value;
    }

    @Override
    public void onClick(View v) {
        _filter.NameLike = text(txtName);
        _filter.Code = text(txtCode);
        _filter.CityLike = text(txtCity);
        getParent(ICustomerFilterListener.class, true).filterList(_filter);
        // Closes the dialog only when the form is hosted in CustomerFilterDialogFragment; an
        // embedded form stays.
        if (getParentFragment() instanceof CustomerFilterDialogFragment) {
            ((CustomerFilterDialogFragment) getParentFragment()).dismiss();
        }
    }
}

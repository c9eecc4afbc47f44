/*
 * Provides two host shells for a single SimpleFragmentBase placed in pnlContainer: an activity
 * with an Apply button and a dialog fragment with Apply and Cancel. On Apply, both call the hosted
 * fragment's onFinish and check the returned ResultCollection. On success the activity finishes
 * with RESULT_OK and the dialog notifies its Listener; on failure both show the result
 * descriptions joined by newlines. SimpleFragmentBase fixes the call order its subclasses fill in:
 * assignListeners on create, then createView, findViews and initControls when the view is built,
 * then updateControls once the activity exists.
 */
package cz.solmetro.sfa.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ui.dialogs.InformationDialog;

/**
 * Subclasses supply the hosted fragment and may add a title and a retained, view-less fragment.
 */
public abstract class SimpleActivityBase extends FragmentActivityBase implements View.OnClickListener {

    private Button btnApply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        this.btnApply = (Button)findViewById(R.id.btnApply);
        this.btnApply.setOnClickListener(this);

        String title = getActivityTitle();
        if (title != null) 
        {
            setTitle(title);
        }

        // The layout is set up only on first creation. After recreation the fragment manager
        // restores the fragments, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            this.initializeLayout();
        }
    }

    private void initializeLayout()
    {
        Fragment retainedFragment = getRetainedFragmentInstance();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (retainedFragment != null) 
        {
            // The retained fragment is added without a container, under the tag
            // "RetainedFragment".
            transaction.add(retainedFragment, "RetainedFragment");
        }

        // Passing null means the hosted fragment has no target fragment, so its getTarget resolves
        // to this activity.
        transaction.replace(R.id.pnlContainer, getFragmentInstance(null));
        transaction.commit();
    }

    protected abstract SimpleFragmentBase getFragmentInstance(Fragment target);

    protected String getActivityTitle() 
    {
        return null;
    }

    protected Fragment getRetainedFragmentInstance()
    {
        return null;
    }


    public void onClick(View view) 
    {
        // The Apply button is the only view wired to this handler.
        SimpleFragmentBase fragment = (SimpleFragmentBase) this.getSupportFragmentManager().findFragmentById(R.id.pnlContainer);
        ResultCollection results = fragment.onFinish();

        if (results.isSuccess()) 
        {
            this.setResult(RESULT_OK);
            this.finish();
        }
        else 
        {
            // The dialog title may be null when the subclass gives no activity title.
            InformationDialog dialog = InformationDialog.newInstance(this.getActivityTitle(), results.getDescriptions("\n"), null);
            dialog.show(this.getSupportFragmentManager(), "info");
        }
    }

    public static abstract class SimpleFragmentBase extends FragmentBase 
    {
        public SimpleFragmentBase() 
        {
            super();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);
            // assignListeners runs before any view exists, so it can only resolve listeners, not
            // controls.
            assignListeners();
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
            View view = createView(inflater, container, savedInstanceState);
            findViews(view);
            initControls();
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) 
        {
            super.onActivityCreated(savedInstanceState);
            // updateControls runs only after the activity is created, so getActivity and the
            // target are available.
            updateControls();
        }

        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
            // Subclasses must supply getLayoutResId or override createView; a null id throws.
            Integer layoutId = getLayoutResId();
            if (layoutId == null) 
            {
                throw new UnsupportedOperationException("Layout is not defined");
            }

            return inflater.inflate(getLayoutResId(), container, false);
        }

        /**
         * Returns the target fragment when one is set, otherwise the hosting activity.
         */
        protected Object getTarget() 
        {
            Object target = null;

            if (this.getTargetFragment() == null) 
            {
                target = this.getActivity();
            }
            else 
            {
                target = this.getTargetFragment();
            }

            return target;
        }

        protected void assignListeners() {};

        protected abstract void findViews(View view);

        protected void initControls() {};

        protected abstract void updateControls();

        public abstract ResultCollection onFinish();
    };

    public static abstract class SimpleDialogBase extends DialogFragmentBase implements View.OnClickListener
    {
        protected TextView lblError;

        private Button btnApply;
        private Button btnCancel;
        private TextView lblTitle;
        private Listener _listener;

        public interface Listener 
        {
            void onApplyClick(SimpleFragmentBase fragment);
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            this.assignListeners();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // simple_dialog provides the title, error label, both buttons and the pnlContainer the
            // hosted fragment goes into.
            View view = inflater.inflate(R.layout.simple_dialog, container, false);
            this.findViews(view);
            // After recreation the child fragment manager restores the fragment itself.
            if (savedInstanceState == null) {
                this.initializeLayout();
            }
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            this.btnApply.setOnClickListener(this);
            this.btnCancel.setOnClickListener(this);
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // The screen's width, so that long error texts (e.g. the ICO owner) are not cut off.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            String title = this.getDialogTitle();

            if (title == null) 
            {
                this.lblTitle.setVisibility(View.GONE);
            }
            else
            {
                this.lblTitle.setVisibility(View.VISIBLE);
                this.lblTitle.setText(title);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) 
        {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // The system title is dropped because the layout's own lblTitle shows the title. The
            // input mode resizes the dialog when the soft keyboard opens.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            return dialog;
        }

        public void onClick(View view)
        {
            // When Apply succeeds, beforeDismiss decides whether to close, and the listener is
            // notified whatever it returns. When Apply fails, the error is shown and the dialog
            // stays open. Any other view, such as Cancel, dismisses, and Cancel first runs
            // onCancelClicked.
            boolean canDismiss = false;

            if (view.getId() == this.btnApply.getId())
            {
                SimpleFragmentBase fragment = (SimpleFragmentBase)getChildFragmentManager().findFragmentById(R.id.pnlContainer);
                ResultCollection result = fragment.onFinish();

                if (result.isSuccess())
                {
                    canDismiss = this.beforeDismiss();
                    this.notifyListener();
                }
                else
                {
                    this.lblError.setText(result.getDescriptions("\n"));
                    this.lblError.setVisibility(View.VISIBLE);                    
                }
            }
            else
            {
                canDismiss = true;
            }

            if (view.getId() == this.btnCancel.getId()) 
            {
                this.onCancelClicked();
            }

            if (canDismiss) {
                this.getDialog().dismiss();
            }
        }

        public Fragment getFragment() 
        {
            return this.getChildFragmentManager().findFragmentById(R.id.pnlContainer);
        }

        private void assignListeners()
        {
            try
            {
                // The listener is the target fragment or activity when it implements Listener;
                // otherwise the cast throws and the listener is left null.
                this._listener = (Listener)this.getTarget();
            }
            catch (ClassCastException e)
            {
                this._listener = null;
            }
        }

        private void findViews(View view)
        {
            this.lblTitle = (TextView)view.findViewById(R.id.lblTitle);
            this.lblError = (TextView)view.findViewById(R.id.lblError);
            this.btnApply = (Button)view.findViewById(R.id.btnApply);
            this.btnCancel = (Button)view.findViewById(R.id.btnCancel);
        }

        private void initializeLayout()
        {
            // The dialog's own target fragment is passed on, so the hosted fragment's getTarget
            // resolves to the same object.
            SimpleFragmentBase fragment = getFragmentInstance(this.getTargetFragment());

            // The child fragment manager keeps the hosted fragment inside the dialog, which is
            // also why getFragment looks there.
            FragmentManager manager = this.getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.pnlContainer, fragment);
            transaction.commit();
        }

        private void notifyListener()
        {
            if (this._listener != null) 
            {
                // The listener receives the fragment currently shown in pnlContainer.
                SimpleFragmentBase fragment = (SimpleFragmentBase)this.getFragment();
                this._listener.onApplyClick(fragment);
            }
        }

        private Object getTarget() 
        {
            Object target;

            if (this.getTargetFragment() == null) 
            {
                target = this.getActivity();
            }
            else 
            {
                target = this.getTargetFragment();
            }

            return target;
        }

        protected abstract SimpleFragmentBase getFragmentInstance(Fragment target);
        /**
         * Default hooks: no title, so the label is hidden; cancel does nothing extra;
         * beforeDismiss allows dismissal.
         */
        protected String getDialogTitle() {return null;}
        protected void onCancelClicked() {};
        protected boolean beforeDismiss() {return true;};
    }
}

/*
 * Abstract dialog fragment that builds an AlertDialog around a Control supplied by the subclass,
 * with a title, a cancel button and, when allowed, an apply button that calls confirm(). It offers
 * two keyed stores with observers. The suitcase holds Serializable values keyed by class name, and
 * they are written to and read back from the instance-state Bundle. The bag is a retained child
 * fragment holding any objects keyed by Text, kept in memory rather than in the Bundle. Writing or
 * announcing a key in either store runs the observers registered for it, and onCreate must run
 * before bag() can find the child fragment.
 */
package cz.solmetro.amber.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.util.Objects.requireNonNull;

public abstract class DialogFragmentBase2 extends DialogFragment implements Suitcase {

    private static final String PERMANENT_DATA_KEY = "cz.solmetro.amber.ui.base.DialogFragmentBase2.PermanentData";
    /**
     * onCreate looks the child up by this tag and adds it only when absent, so a retained instance
     * found after recreation is reused instead of replaced.
     */
    private static final String PRESERVED_FRAGMENT_TAG = "cz.solmetro.amber.ui.base.DialogFragmentBase2.Bag";

    /**
     * Every use of the subclass's control() goes through this Value, both in onCreateDialog and in
     * PreservedFragment.onDestroy.
     */
    private final Value<Control> control = new Cached<Control>(this::control);

    /**
     * Keys are class names and values are never null, because ConcurrentHashMap rejects null. That
     * is why the restore loop in onCreate can require non-null entries.
     */
    private final Map<String, Serializable> suitcase = new ConcurrentHashMap<>();
    /**
     * Observers are not saved with the Bundle, so they must be registered again after the fragment
     * is recreated.
     */
    private final Map<String, List<Procedure<Void>>> targets = new ConcurrentHashMap<>();

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            final Bundle permanentData = savedInstanceState.getBundle(PERMANENT_DATA_KEY);
            if (permanentData != null) {
                for (final String key : permanentData.keySet()) {
                    // A key saved by onSaveInstanceState always has a non-null value, so a null
                    // here means the Bundle came from elsewhere.
                    final Serializable value = (Serializable) requireNonNull(permanentData.getSerializable(key));
                    suitcase.put(key, value);
                }
            }
        }
        // commitNow adds the child synchronously, so bag() already finds it as soon as onCreate
        // returns.
        if (getChildFragmentManager().findFragmentByTag(PRESERVED_FRAGMENT_TAG) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(new PreservedFragment(), PRESERVED_FRAGMENT_TAG)
                    .commitNow();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);

        final Bundle permanentData = new Bundle();
        for (final Map.Entry<String, Serializable> entry : suitcase.entrySet()) {
            permanentData.putSerializable(entry.getKey(), entry.getValue());
        }
        outState.putBundle(PERMANENT_DATA_KEY, permanentData);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // Any exception while building the control or the dialog falls through to the error dialog
        // below instead of crashing.
        try {
            control.value().init();

            final View view = control.value().view();
            control.value().update();

            final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(title())
                    .setView(view)
                    .setNegativeButton(R.string.cancel, null);

            final boolean confirmAllowed = isConfirmAllowed();
            if (confirmAllowed) {
                // An exception from confirm() is only logged, and the dialog still closes after
                // the click.
                builder.setPositiveButton(getString(R.string.apply), (dialog, which) -> {
                    try {
                        confirm();
                    } catch (final Exception e) {
                        LogMessage.logException(e);
                    }
                });
            }
            final Dialog dialog = builder.create();
            // Tapping outside closes the dialog only when there is no apply button; with one, the
            // user must choose apply or cancel.
            dialog.setCanceledOnTouchOutside(!confirmAllowed);
            return dialog;
        } catch (final Exception e) {
            LogMessage.logException(e);
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.unknown_error)
                    .setPositiveButton(R.string.back, null)
                    .create();
        }
    }

    protected abstract CharSequence title();

    protected abstract Control control() throws Exception;

    /**
     * Subclasses override this to hide the apply button; an exception thrown here leads to the
     * error dialog.
     */
    protected boolean isConfirmAllowed() throws Exception {
        return true;
    }

    protected abstract void confirm() throws Exception;

    protected final Suitcase suitcase() {
        return this;
    }

    @Override
    public <VALUE> VALUE value(final Class<VALUE> type, final Value<Serializable> value)
            throws Exception {
        // Locking on the interned class name gives one monitor per key string. The supplier runs
        // only on the first request for a type, and later calls return the stored value. A stored
        // value of another class makes type.cast throw ClassCastException.
        synchronized (type.getName().
                intern()) {
            if (!suitcase.containsKey(type.getName())) {
                suitcase.put(type.getName(), value.value());
            }
            return requireNonNull(type.cast(suitcase.get(type.getName())));
        }
    }

    @Override
    public <VALUE> void put(final Class<VALUE> type, final Serializable value) throws Exception {
        // Observers run even when the new value equals the old one.
        synchronized (type.getName().
                intern()) {
            suitcase.put(type.getName(), value);
            announceInternal(type.getName());
        }
    }

    @Override
    public <VALUE> void putIfNotExists(final Class<VALUE> type, final Value<Serializable> value)
            throws Exception {
        // Observers are notified whether or not a value already existed, so a caller can use this
        // to both seed and announce a key.
        synchronized (type.getName().
                intern()) {
            if (!suitcase.containsKey(type.getName())) {
                suitcase.put(type.getName(), value.value());
            }
            announceInternal(type.getName());
        }
    }

    @Override
    public <VALUE> void observe(final Class<VALUE> type, final Procedure<Void> target,
                                final boolean replay) throws Exception {
        // The same target added twice runs twice per announcement. With replay, it also runs at
        // once if a value is already stored.
        synchronized (type.getName().intern()) {
            if (!targets.containsKey(type.getName())) {
                targets.put(type.getName(), new ArrayList<>());
            }
            final List<Procedure<Void>> targets = requireNonNull(this.targets.get(type.getName()));
            targets.add(target);

            if (replay && suitcase.containsKey(type.getName())) {
                target.execute(null);
            }
        }
    }

    @Override
    public <VALUE> void announce(final Class<VALUE> type) throws Exception {
        synchronized (type.getName().
                intern()) {
            announceInternal(type.getName());
        }
    }

    /**
     * Observers run on the caller's thread in registration order while the key's lock is held. The
     * first exception stops the rest and propagates to the caller.
     */
    private void announceInternal(final String key) throws Exception {
        if (targets.containsKey(key)) {
            for (final Procedure<Void> target : requireNonNull(targets.get(key))) {
                target.execute(null);
            }
        }
    }

    /**
     * Returns the child added in onCreate, or null if called before onCreate has run.
     */
    protected final Bag bag() {
        return (PreservedFragment) getChildFragmentManager().findFragmentByTag(PRESERVED_FRAGMENT_TAG);
    }

    /**
     * Retained child fragment whose content is kept only in memory and never written to a Bundle.
     * Its methods mirror the suitcase but accept any object keyed by the Text's string form.
     */
    public static final class PreservedFragment extends Fragment implements Bag {

        private final Map<String, Object> content = new ConcurrentHashMap<>();

        private final Map<String, List<Procedure<Void>>> targets = new ConcurrentHashMap<>();

        @Override
        public void onCreate(@Nullable final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained fragment keeps this instance, and so its content map, across
            // configuration changes of the parent.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            try {
                ((DialogFragmentBase2) getParentFragment()).control.value().clear();
            } catch (final Exception e) {
                LogMessage.logException(e);
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Observers are dropped on every detach, including configuration changes that keep
            // content, so they must be registered again after reattachment.
            targets.clear();
        }

        @Override
        public <VALUE> VALUE value(final Text key, final Class<VALUE> type, final Value<VALUE> value)
                throws Exception {
            synchronized (key.asString().
                    intern()) {
                if (!content.containsKey(key.asString())) {
                    content.put(key.asString(), value.value());
                }
                return requireNonNull(type.cast(content.get(key.asString())));
            }
        }

        @Override
        public <VALUE> void put(final Text key, final Class<VALUE> type, final VALUE value)
                throws Exception {
            // Replaces any stored value and always notifies observers.
            synchronized (key.asString().intern()) {
                content.put(key.asString(), value);
                announceInternal(key.asString());
            }
        }

        @Override
        public <VALUE> void putIfNotExists(final Text key, final Class<VALUE> type,
                                           final Value<VALUE> value) throws Exception {
            synchronized (key.asString().
                    intern()) {
                if (!content.containsKey(key.asString())) {
                    content.put(key.asString(), value.value());
                }
                // Announces even when the key already held a value.
                announceInternal(key.asString());
            }
        }

        @Override
        public void observe(final Text key, final Procedure<Void> target, final boolean replay)
                throws Exception {
            synchronized (key.asString()
                    .intern()) {
                if (!targets.containsKey(key.asString())) {
                    targets.put(key.asString(), new ArrayList<>());
                }
                // Duplicate registrations are kept, so the same target can run more than once per
                // announcement.
                requireNonNull(this.targets.get(key.asString())).add(target);

                if (replay && content.containsKey(key.asString())) {
                    target.execute(null);
                }
            }
        }

        @Override
        public void announce(final Text key) throws Exception {
            synchronized (key.asString().
                    intern()) {
                announceInternal(key.asString());
            }
        }

        private void announceInternal(final String key) throws Exception {
            if (targets.containsKey(key)) {
                for (final Procedure<Void> target : requireNonNull(targets.get(key))) {
                    target.execute(null);
                }
            }
        }
    }
}

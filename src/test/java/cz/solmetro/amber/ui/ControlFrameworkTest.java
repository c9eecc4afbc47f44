/*
 * Robolectric tests drive a FragmentBase subclass hosted in a plain AppCompatActivity. `host` adds
 * the fragment with its "fails" argument. `fragment` idles the main looper until no progress bar
 * is visible, and `texts` reads the visible TextViews to check what the control shows. The
 * fragment's content is a BagItem built from its arguments and loaded by a ProgressControl, and
 * its selection is a SuitcaseItem. The recreation test checks that the same selection string and
 * the very same Content object come back. The parent test builds a nested fragment tree to check
 * `getParent`'s lookup order and its required flag.
 */
package cz.solmetro.amber.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.SuitcaseItem;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlContent;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.TextValueControl;
import cz.solmetro.amber.ui.listeners.IUncaughtExceptionFileProvider;
import cz.solmetro.sfa.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The rules of the fragment base: content loaded off the main thread behind a progress wheel (and
 * a failed load shown as an error), the suitcase kept over a re-creation, the bag over a
 * configuration change, the parent found before the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlFrameworkTest {

    /**
     * Content whose load either throws or sets text to "loaded". Text starts as an empty string,
     * so nothing reads "loaded" until a load has succeeded.
     */
    public static final class Content implements ControlContent {
        final boolean fails;
        String text = "";

        Content(final boolean fails) {
            this.fails = fails;
        }

        @Override
        public void load() {
            // The failing branch leaves text empty. showsAnErrorWhenTheLoadFails then expects
            // R.string.unknown_error as the only visible text.
            if (fails) {
                throw new IllegalStateException("no data");
            }
            text = "loaded";
        }

        @Override
        public void clear() {
        }
    }

    public static final class ContentFragment extends FragmentBase {
        /**
         * The default supplier gives "none" while nothing has been put. After put("second") and a
         * recreation, value() must return "second".
         */
        final SuitcaseItem<String> selection = new SuitcaseItem<>(this::suitcase, String.class, () -> "none");
        /**
         * The factory calls requireArguments(), so arguments must be set before the value is first
         * built. `host` and the parent test both call setArguments before adding the fragment.
         */
        final BagItem<Content> content = new BagItem<>(this::bag, () -> "content", Content.class,
            () -> new Content(requireArguments().getBoolean("fails")));

        <T> T parent(final Class<T> type, final boolean required) {
            // Exposes getParent to the tests in this class with the same type and required flag.
            return getParent(type, required);
        }

        @Override
        protected Control control() {
            // The text control reads content.value().text through a supplier, so it shows "loaded"
            // only after the ProgressControl has run the load of content.
            return new ProgressControl(this::requireContext, this::bag, () -> "progress", content,
                new TextValueControl(this::requireContext, () -> content.value().text));
        }
    }

    @Test
    public void showsTheLoadedContentAndKeepsItOverARecreation() throws Exception {
        final ActivityController<AppCompatActivity> controller = host(false);
        ContentFragment fragment = fragment(controller);
        // Keeps the loaded instance, so the later assertSame proves the bag handed back the same
        // object after recreate.
        final Content loaded = fragment.content.value();
        assertEquals("[loaded]", texts(fragment.getView()).toString());

        fragment.selection.put("second");
        // recreate rebuilds the activity, and its fragment manager restores a new ContentFragment
        // under tag "content". The old reference must therefore be looked up again.
        controller.recreate();
        fragment = fragment(controller);
        assertEquals("second", fragment.selection.value());
        assertSame(loaded, fragment.content.value());
        assertEquals("[loaded]", texts(fragment.getView()).toString());
    }

    @Test
    public void showsAnErrorWhenTheLoadFails() throws Exception {
        // With fails true the load throws, so the single visible text must be the unknown_error
        // string.
        final ContentFragment fragment = fragment(host(true));
        assertEquals("[" + fragment.getString(R.string.unknown_error) + "]", texts(fragment.getView()).toString());
    }

    @Test
    public void findsTheParentFragmentBeforeTheActivity() throws Exception {
        final ContentFragment fragment = fragment(host(false));
        final Fragment parent = new ProviderFragment();
        // The provider is added to the activity's own fragment manager, beside the first fragment,
        // so it is not a parent of that fragment.
        fragment.requireFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        final ContentFragment child = new ContentFragment();
        child.setArguments(new Bundle());
        parent.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();
        // child lives in parent's child fragment manager, so the lookup reaches parent before the
        // activity, which does not implement the interface.
        assertSame(parent, child.parent(IUncaughtExceptionFileProvider.class, true));
        // Nothing above the first fragment implements the interface, so the lookup that is not
        // required returns null.
        assertNull(fragment.parent(IUncaughtExceptionFileProvider.class, false));
        try {
            // The same lookup with required true must throw IllegalStateException.
            fragment.parent(IUncaughtExceptionFileProvider.class, true);
            fail("a required parent that is missing must throw");
        } catch (final IllegalStateException expected) {
            // expected
        }
    }

    public static final class ProviderFragment extends Fragment implements IUncaughtExceptionFileProvider {
        @Override
        public String getUncaughtExceptionFileName() {
            // Only the type matters for the lookup, and this value is not read by the tests.
            return null;
        }
    }

    /**
     * setup() takes the activity to the resumed state before the commit. commitNow adds the
     * fragment synchronously into android.R.id.content under tag "content", the tag that
     * `fragment` searches for.
     */
    private static ActivityController<AppCompatActivity> host(final boolean fails) throws InterruptedException {
        final ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        final ContentFragment fragment = new ContentFragment();
        final Bundle args = new Bundle();
        args.putBoolean("fails", fails);
        fragment.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "content").commitNow();
        return controller;
    }

    private static ContentFragment fragment(final ActivityController<AppCompatActivity> controller) throws InterruptedException {
        // the load runs on a background thread; its end is posted to the main thread
        ContentFragment fragment = null;
        // Up to 250 rounds of 20 ms, about 5 seconds. Each round idles the main looper so posted
        // results run, then re-reads the fragment by tag. If the wait runs out, the last found
        // fragment is returned even if it is still loading.
        for (int i = 0; i < 250 && (fragment == null || loading(fragment.getView())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            fragment = (ContentFragment) controller.get().getSupportFragmentManager().findFragmentByTag("content");
        }
        return fragment;
    }

    /**
     * Depth-first search for a visible ProgressBar. Only the bar's own visibility is checked, not
     * that of its ancestors.
     */
    private static boolean loading(final View view) {
        if (view instanceof ProgressBar) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<String> texts(final View view) {
        final List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(final View view, final List<String> texts) {
        // Views that are invisible or gone are skipped together with their whole subtree, so text
        // views the control has hidden are not counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested before ViewGroup, so any TextView subclass is counted as text and not
        // descended into.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

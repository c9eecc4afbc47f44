/*
 * Builds, on first request, a vertical layout with a TabLayout above a frame that holds every
 * control's view. Each control gets one tab, labelled with its heading. Selecting a tab runs
 * update, which shows only the selected tab's view and updates only that control. Init and clear
 * go to every control. Tabs and tabLayout are filled while the view is built, so update builds the
 * view first.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.value.Cached;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs labelled by the headings of the controls; only the control of the selected tab is shown
 * and updated.
 */
public final class TabControl implements Control {
    private final Iterable<? extends HeadingControl> controls;
    private final Value<LinearLayout> view;
    /**
     * Filled only while the view is built, in the order of the tabs, so index i in this list
     * belongs to tab i.
     */
    private final List<Control> tabs = new ArrayList<>();
    /**
     * Null until the view is built, which is why update requests the view before reading it.
     */
    private TabLayout tabLayout;

    public TabControl(final Value<Context> context, final Iterable<? extends HeadingControl> controls) {
        this.controls = controls;
        this.view = new Cached<>(() -> {
            final LinearLayout layout = Views.vertical(context.value());
            tabLayout = new TabLayout(context.value());
            final FrameLayout pages = new FrameLayout(context.value());
            // The heading is read once here, so a later change of a heading does not relabel its
            // tab.
            for (final HeadingControl control : this.controls) {
                tabs.add(control);
                tabLayout.addTab(tabLayout.newTab().setText(control.heading()));
                pages.addView(control.view());
            }
            // Added after the tabs, so the TabLayout selecting the first tab as it is added does
            // not call update during the build; reselecting the shown tab does nothing.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    try {
                        update();
                    } catch (final Exception e) {
                        LogMessage.logException(e);
                    }
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(final TabLayout.Tab tab) {
                }
            });
            layout.addView(tabLayout, Views.fill());
            // Zero height with weight 1 gives the pages all the height left under the tabs.
            layout.addView(pages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            return layout;
        });
    }

    @Override
    public void init() throws Exception {
        for (final Control control : controls) {
            control.init();
        }
    }

    @Override
    public View view() throws Exception {
        return view.value();
    }

    @Override
    public void update() throws Exception {
        view.value();
        // With no selected tab the position is -1, and max turns it into 0, so the first tab is
        // shown.
        final int selected = Math.max(0, tabLayout.getSelectedTabPosition());
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view().setVisibility(i == selected ? View.VISIBLE : View.GONE);
        }
        // With no controls there is no tab to update, and index 0 would be out of range.
        if (!tabs.isEmpty()) {
            tabs.get(selected).update();
        }
    }

    @Override
    public void clear() throws Exception {
        for (final Control control : controls) {
            control.clear();
        }
    }
}

/*
 * Replaces the spinner's dropdown with a dialog: a click lists the default text followed by every
 * node, and the chosen entry becomes the selection. The adapter always holds a single string,
 * either the selected node's name or the default text. show rebuilds it after any change of nodes,
 * default text or selection. A choice from the dialog updates the selection first, then reports
 * the chosen ids to the tree listener and calls the item selected listener.
 */
package cz.solmetro.amber.ui.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import cz.solmetro.amber.entities.IHierarchyEntity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A spinner that selects one node of a hierarchy in a dialog listing all nodes, indented by their
 * level, under the default text that clears the selection. A choice is reported to the tree
 * listener and to the item selected listener.
 */
public class TreeViewSpinner extends AppCompatSpinner {
    private List<? extends IHierarchyEntity> items = Collections.emptyList();
    /**
     * Either null or a non-empty list, never empty. Its elements are cast to IHierarchyEntity in
     * show and choose, so only such entities may be put in it.
     */
    private List<?> selected;
    private String defaultText = "";
    private TreeViewSpinnerListener listener;

    public TreeViewSpinner(final Context context) {
        super(context);
    }

    public TreeViewSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public interface TreeViewSpinnerListener {
        void onItemsSelectedByTreeView(Set<UUID> selectedIds, int viewId);
    }

    /**
     * All the nodes, in the order they are listed.
     */
    public void setItemsAtOnce(final List<? extends IHierarchyEntity> items) {
        this.items = items == null ? Collections.emptyList() : items;
        show();
    }

    public void setListener(final TreeViewSpinnerListener listener) {
        this.listener = listener;
    }

    public void setDefaultText(final String defaultText) {
        this.defaultText = defaultText;
        show();
    }

    /**
     * The selected nodes, null when none is selected.
     */
    public List<?> getSelected() {
        return selected;
    }

    public void setSelected(final List<?> selected) {
        this.selected = selected == null || selected.isEmpty() ? null : selected;
        show();
    }

    @Override
    public boolean performClick() {
        final CharSequence[] texts = new CharSequence[items.size() + 1];
        texts[0] = defaultText;
        for (int i = 0; i < items.size(); i++) {
            final IHierarchyEntity item = items.get(i);
            // The indent is four spaces per level. Each character of a string of n NUL characters
            // is replaced, so level 2 gives eight spaces and negative levels give none. Entry i +
            // 1 stands for node i.
            texts[i + 1] = new String(new char[Math.max(0, item.getHierarchyLevel())]).replace("\0", "    ") + item.getName();
        }
        // Entry 0 clears the selection; entry k selects the node at k - 1 alone.
        new AlertDialog.Builder(getContext())
            .setItems(texts, (dialog, which) -> choose(which == 0 ? null : Collections.singletonList(items.get(which - 1))))
            .show();
        return true;
    }

    private void choose(final List<?> selected) {
        setSelected(selected);
        final Set<UUID> ids = new HashSet<>();
        if (this.selected != null) {
            for (final Object item : this.selected) {
                ids.add(((IHierarchyEntity) item).getId());
            }
        }
        // Clearing the selection reports an empty id set, not null.
        if (listener != null) {
            listener.onItemsSelectedByTreeView(ids, getId());
        }
        if (getOnItemSelectedListener() != null) {
            // Position and id are always 0 here, since the spinner's only entry is the shown text.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), 0, 0);
        }
    }

    private void show() {
        // When several nodes are selected, only the first one's name is shown.
        final String text = selected == null ? defaultText : ((IHierarchyEntity) selected.get(0)).getName();
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
    }
}

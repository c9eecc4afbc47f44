/*
 * Reuses the builders of PresentationActivityTest to create two types and three presentations,
 * each with one SKU, plus items for one of them. It then drives the presentation list and its
 * filter form. The form is a separate activity whose result apply feeds back to the list by hand.
 * Each filter round therefore opens the form, sets fields, applies them and checks the rows that
 * the same adapter now holds. Checks cover the form's choices, the returned
 * PresentationCustomFilter and the row drawn for the match, including size, item count, icon and
 * checkbox.
 */
package cz.solmetro.sfa.ui.presentation;

import static cz.solmetro.sfa.ui.presentation.PresentationActivityTest.blob;
import static cz.solmetro.sfa.ui.presentation.PresentationActivityTest.item;
import static cz.solmetro.sfa.ui.presentation.PresentationActivityTest.presentation;
import static cz.solmetro.sfa.ui.presentation.PresentationActivityTest.presentationList;
import static cz.solmetro.sfa.ui.presentation.PresentationActivityTest.row;
import static cz.solmetro.sfa.ui.presentation.PresentationActivityTest.rows;
import static cz.solmetro.sfa.ui.presentation.PresentationActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.ui.MultiSpinner;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationSku;
import cz.solmetro.sfa.entities.PresentationType;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.MainActivity;
import cz.solmetro.sfa.ui.customfilters.CustomFilterActivity;

import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's Presentations list shows today's presentations; its filter screen offers the
 * active types and the SKUs of today's presentations, hands name, types and SKU to
 * PresentationCustomFilter, and the list shows what it finds.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationFilterAndListTest {

    /**
     * A PresentationSku row links the new SKU to one presentation. The filter form offers SKUs
     * through these links.
     */
    private static Sku sku(String name, Presentation presentation) throws Exception {
        Sku sku = row(Sku.class, new JSONObject().put("Id", UUID.randomUUID()).put("Code", name).put("Name", name)
                .put("ShortName", name).put("State", "A").put("CitCategory", ""));
        row(PresentationSku.class, new JSONObject().put("Id", UUID.randomUUID()).put("PresentationId", presentation.getId()).put("SkuId", sku.getId()));
        return sku;
    }

    private static Activity filterForm(Activity list) {
        // The menu click only records the intent, and the form is built from it here.
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        return Robolectric.buildActivity(PresentationFilterActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Apply closes the form; its result goes back to the list. */
    private static PresentationCustomFilter apply(Activity list, Activity form) {
        // Apply must finish the form after setting its result intent.
        form.findViewById(R.id.btnApply).performClick();
        assertTrue(form.isFinishing());
        Intent result = shadowOf(form).getResultIntent();
        // receiveResult hands the result to the list as onActivityResult would. The filter is read
        // back from the same extra the form set.
        shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, result);
        return (PresentationCustomFilter) result.getSerializableExtra(CustomFilterActivity.EXTRA_CUSTOM_FILTER);
    }

    @Test
    public void filterChoiceFindsPresentationsThatTheListShows() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PresentationType products = type("Products");
        PresentationType documents = type("Documents");
        Presentation oils = presentation("Motor oils", products);
        Presentation oilsDoc = presentation("Oil sheet", documents);
        // This presentation carries a ValidTo date. The list's count of 2 and the spinner's count
        // of 3 show that it and its SKU are left out.
        Presentation expired = row(Presentation.class, new JSONObject().put("Id", UUID.randomUUID()).put("Name", "Old oils")
                .put("TypeId", products.getId()).put("State", "A").put("ValidTo", "/Date(978307200000)/"));
        Sku motorOil = sku("Motor oil 5W-30", oils);
        sku("Sheet", oilsDoc);
        sku("Old", expired);
        Blob doc = blob(oils, "a.pdf", "application/pdf", null);
        // Oils gets an active image at position 2, an active PDF at 1 and an inactive PDF at 3, so
        // two active items.
        item(oils, 2, 'I', blob(oils, "b.png", "image/png", null), 'A');
        item(oils, 1, 'P', doc, 'A');
        item(oils, 3, 'P', blob(oils, "c.pdf", "application/pdf", null), 'I');

        Activity list = presentationList(main);
        ListView rows = rows(list);
        assertEquals(2, rows.getCount());
        Activity screen = filterForm(list);
        Spinner skus = screen.findViewById(R.id.spSku);
        // Three entries: a null first entry shown as the "all" text, then the SKUs of the two
        // listed presentations.
        assertEquals(3, skus.getCount());
        assertNull(skus.getItemAtPosition(0));
        assertEquals(screen.getString(R.string.filter_all), ((TextView) skus.getSelectedView()).getText().toString());
        assertEquals("Motor oil 5W-30", ((Sku) skus.getItemAtPosition(1)).getName());
        assertEquals(screen.getString(R.string.presentation_sku), ((TextView) screen.findViewById(R.id.lblSku)).getText().toString());

        ((EditText) screen.findViewById(R.id.txtName)).setText("oil");
        @SuppressWarnings("unchecked")
        MultiSpinner<PresentationType> types = screen.findViewById(R.id.spTypes);
        // Only the Products type is selected in the multi-select spinner.
        types.setSelected(Collections.singletonList(products));
        // Position 1 is the Motor oil SKU checked above.
        skus.setSelection(1);
        PresentationCustomFilter chosen = apply(list, screen);
        assertEquals("oil", chosen.name);
        assertEquals(Collections.singletonList(products), chosen.types);
        assertEquals(motorOil.getId(), chosen.skuId);

        // The name "oil", type Products and the Motor oil SKU leave one match, Motor oils. The
        // adapter taken before filtering is updated in place.
        assertEquals(1, rows.getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Motor oils", ((TextView) row.findViewById(R.id.lblName)).getText().toString());
        // 4096 is two blobs of 2048 each, those of the two active items. The inactive PDF's blob
        // is not counted.
        assertEquals("Products, " + Formatter.formatFileSize(main, 4096), ((TextView) row.findViewById(R.id.lblType)).getText().toString());
        // The count includes only the two active items.
        assertEquals("Number of items: 2", ((TextView) row.findViewById(R.id.lblNumberOfItems)).getText().toString());
        // the first item by position is the PDF
        assertEquals(R.drawable.pdf, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        // Clicking the row's checkbox records its position in the adapter's checked positions.
        row.findViewById(R.id.chbSelected).performClick();
        assertEquals(Collections.singletonList(0), ((PresentationListAdapter) rows.getAdapter()).getCheckedPositions());

        // A new form with the name "none", which matches no presentation, empties the list.
        screen = filterForm(list);
        ((EditText) screen.findViewById(R.id.txtName)).setText("none");
        apply(list, screen);
        assertEquals(0, rows.getCount());
    }
}

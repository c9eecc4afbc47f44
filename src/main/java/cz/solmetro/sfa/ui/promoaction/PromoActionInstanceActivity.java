/*
 * Loads the visit and the promo action named by the intent and pairs each of the action's SKUs
 * with its saved check from the visit's instance. These pairs are shown with the instance's photos
 * and the action's attachments in three lists. Checking a SKU goes through saveCheck, which
 * creates and saves the instance on first use and then saves that SKU's check row. Deleting a
 * photo marks its blob inactive and removes it from the list, so the next load through blobs
 * leaves it out.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionSkuPair;
import cz.solmetro.sfa.ui.activity.ActivityUtils;
import cz.solmetro.sfa.ui.dialogs.PhotoViewDialogFragment;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A promo action in a visit: its SKUs with the check of each in the visit's instance (changeable
 * unless the visit is read-only), the instance's photos (viewed, deleted softly) and the action's
 * attachments (opened). The instance and a SKU's row are saved with the first check that needs them.
 */
public class PromoActionInstanceActivity extends AppCompatActivity {

    /**
     * Intent extra holding the promo action's UUID; the visit's id comes under
     * ActivityUtils.EXTRA_ACTIVITY_ID.
     */
    public static final String EXTRA_PROMO_ACTION_ID = "cz.solmetro.sfa.ui.promoaction.PromoActionInstanceActivity.PromoActionId";

    private ActivitySfa _activity;
    private PromoAction _action;
    /**
     * Null until the visit has an instance for this action; saveCheck creates it.
     */
    private PromoActionInstance _instance;
    /**
     * One pair for each SKU of the action, in the action's order; the check part is null until
     * that SKU is first saved.
     */
    private final List<PromoActionSkuPair> _pairs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = SfaApp.getInstance().getDao(ActivitySfa.class).load((UUID) getIntent().getSerializableExtra(ActivityUtils.EXTRA_ACTIVITY_ID));
        _action = SfaApp.getInstance().getDao(PromoAction.class).load((UUID) getIntent().getSerializableExtra(EXTRA_PROMO_ACTION_ID));
        // Both ids must be present and must load to entities, because their getters are called at
        // once.
        _instance = PromoActionInstance.find(_activity.getId(), _action.getId());
        boolean readOnly = _activity.isReadOnlyRealization();
        setTitle(_action.getName());
        setContentView(R.layout.promo_action_instance);

        // Saved checks keyed by promo action SKU id, so each SKU finds its own check in one
        // lookup.
        Map<UUID, PromoActionInstanceSku> checks = new HashMap<>();
        if (_instance != null) {
            for (PromoActionInstanceSku check : SfaApp.getInstance().getDao(PromoActionInstanceSku.class).getByFilter(new IClause[] {
                    new EqualFilter("promo_action_instance_id", _instance.getId()) })) {
                checks.put(check.getPromoActionSkuId(), check);
            }
        }
        for (PromoActionSku sku : _action.getPromoActionSkus(PromoActionSku.class)) {
            _pairs.add(new PromoActionSkuPair(sku, checks.get(sku.getId())));
        }
        PromoActionInstanceSkuListAdapter skus = new PromoActionInstanceSkuListAdapter(this, _pairs,
                readOnly ? PromoActionInstanceEditMode.READ_ONLY : PromoActionInstanceEditMode.EDIT);
        skus.setOnItemClickListener(this::saveCheck);
        ((ListView) findViewById(R.id.pa_skus)).setAdapter(skus);

        List<Blob> photos = _instance == null ? new ArrayList<>() : blobs(_instance.getId());
        PromoActionInstancePhotoListAdapter photoAdapter = new PromoActionInstancePhotoListAdapter(this, photos, readOnly);
        photoAdapter.setListener((sender, position) -> {
            // Removed from photos so that the click handler below, which indexes this list, no
            // longer reaches it; the blob itself is kept and marked inactive.
            Blob photo = photos.remove(position);
            photo.setState(EntityState.Inactive);
            photo.save();
            sender.notifyDataSetChanged();
        });
        ListView photoList = findViewById(R.id.pa_photos);
        photoList.setAdapter(photoAdapter);
        photoList.setOnItemClickListener((parent, view, position, id) ->
                PhotoViewDialogFragment.newInstance(null, photos.get(position).getId()).show(getSupportFragmentManager(), "photo"));

        // Attachments belong to the action itself, not to the visit's instance, so they are the
        // same in every visit.
        List<Blob> attachments = blobs(_action.getId());
        ListView attachmentList = findViewById(R.id.pa_attachments);
        attachmentList.setAdapter(new PromoActionAttachementListAdapter(this, attachments));
        attachmentList.setOnItemClickListener((parent, view, position, id) ->
                PresentationActivity.startPresentation(this, attachments.get(position).getId(), 1));
    }

    private void saveCheck(PromoActionInstanceSkuListAdapter sender, int position, boolean state) {
        // The first check in a visit creates the instance, so a visit with no checks saves no
        // instance.
        if (_instance == null) {
            _instance = new PromoActionInstance(_activity, _action);
            _instance.save();
        }
        PromoActionSkuPair pair = _pairs.get(position);
        PromoActionInstanceSku check = pair.getPromoActionInstanceSku();
        // A SKU that was never checked gets a new row tied to the instance.
        if (check == null) {
            check = new PromoActionInstanceSku(_instance, pair.getPromoActionSku());
        }
        check.setStatusCheck(state);
        check.save();
        // Putting the saved check into the pair makes a later click on this SKU update that row
        // instead of creating another.
        _pairs.set(position, new PromoActionSkuPair(pair.getPromoActionSku(), check));
        sender.notifyDataSetChanged();
    }

    /**
     * The active blobs of the parent, newest first.
     */
    private static List<Blob> blobs(UUID parentId) {
        BlobFilter filter = new BlobFilter();
        filter.parentId = parentId;
        // Inactive blobs, such as the photos deleted above, are left out.
        filter.state = EntityState.Active;
        filter.sorting = BlobFilter.getSortingByCreatedDateDesc();
        return SfaApp.getInstance().getDao(Blob.class).getByFilter(filter);
    }
}

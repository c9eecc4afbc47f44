/*
 * Builds one list of a SKU's photos and presentations when the view is created. Two filters on the
 * SKU id query the blob and presentation DAOs, and ProductPhotoAdapter joins the results.
 * onItemClick opens the clicked row in PresentationActivity, with a flag that tells blob rows from
 * the others.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.filters.PresentationFilter;
import cz.solmetro.sfa.ui.ProductPhotoAdapter;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.UUID;

/**
 * The documents tab: the SKU's active photo blobs and the active presentations that name the SKU
 * (ProductPhotoAdapter; no source for custom documents and documents). A click shows the row in
 * PresentationActivity.
 */
public class ProductsPhotosFragment extends FragmentBase implements AdapterView.OnItemClickListener {
    private ProductPhotoAdapter _adapter;

    public static ProductsPhotosFragment newInstance() {
        return new ProductsPhotosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike ProductTabFragment, this reads the arguments without a null check, so the
        // fragment needs the item id argument.
        UUID skuId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        BlobFilter photos = new BlobFilter();
        photos.state = EntityState.Active;
        // Photos are matched by having the SKU as their parent.
        photos.parentId = skuId;
        PresentationFilter presentations = new PresentationFilter();
        presentations.state = EntityState.Active;
        presentations.skuId = skuId;
        // Both queries run on the main thread each time the view is created.
        _adapter = new ProductPhotoAdapter(inflater.getContext(), SfaApp.getInstance().getDao(Presentation.class).getByFilter(presentations), null,
                SfaApp.getInstance().getDao(Blob.class).getByFilter(photos), null, false);
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(_adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a uid do nothing; a Blob row passes 1 and any other row passes 0.
        if (_adapter.getItemUid(position) != null)
            PresentationActivity.startPresentation(getActivity(), _adapter.getItemUid(position), _adapter.getItem(position) instanceof Blob ? 1 : 0);
    }
}

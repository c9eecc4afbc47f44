/*
 * Backs a ListView of price tags, where each row shows a SKU's name, category, brand, code and the
 * tag's own price rather than the SKU's unit price. Rows are recycled through a ViewHolder kept in
 * the view tag, so getView rewrites every text, color and visibility on each bind. setItems
 * replaces the list and redraws it. setDefaultId marks one SKU whose name is drawn in blue, and
 * getItem(Sku) finds the tag belonging to a SKU.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.solmetro.amber.ui.ListIcon;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.ai.PriceTag;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;

import java.util.List;
import java.util.UUID;

public class ProductPriceListAdapter extends BaseAdapter {

    /**
     * Id of the SKU highlighted in blue; null highlights none, since equals(null) is false.
     * Changing it does not notify the list, so the colour changes on the next bind.
     */
    private UUID defaultId = null;
    private LayoutInflater inflater;
    private List<PriceTag> items;
    private boolean showIcons;

    public ProductPriceListAdapter(Context context) {
        this(context, false);
    }
    public ProductPriceListAdapter(Context context, boolean showIcons) {
        inflater = LayoutInflater.from(context);
        this.showIcons = showIcons;
    }

    @Override
    public int getCount() {
        // Until setItems is called the list is null and the adapter reports no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public PriceTag getItem(int position) {
        return items.get(position);
    }

    public PriceTag getItem(Sku sku){
        // Linear scan using Sku.equals; returns the first matching tag, or null when none matches.
        for (PriceTag item : items) {
            if(item.getSku().equals(sku))
                return item;
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable across setItems calls.
        return position;
    }


    public void setItems(List<PriceTag> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setDefaultId(UUID id) {
        defaultId = id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.products_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.products_list_item_name);
            holder.category = (TextView) convertView.findViewById(R.id.products_list_item_category);
            holder.brand = (TextView) convertView.findViewById(R.id.products_list_item_brand);
            holder.code = (TextView) convertView.findViewById(R.id.products_list_item_code);
            holder.price = (TextView) convertView.findViewById(R.id.products_list_item_price);
            holder.icon = (ListIcon) convertView.findViewById(R.id.products_list_item_icon);
            holder.image = (ImageView) convertView.findViewById(R.id.products_list_item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Alternating row backgrounds: positions 0, 2 and 4 use the even selector, and position 3
        // uses the odd one.
        convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        PriceTag t = getItem(position);
        Sku item = t.getSku();
        Double price = t.getPrice();
        holder.name.setText(item.getName());
        ColorStateList color = item.getId().equals(defaultId)?
                convertView.getContext().getResources().getColorStateList(R.color.blue):
                convertView.getContext().getResources().getColorStateList(R.color.black);
        holder.name.setTextColor(color);
        holder.category.setText(item.getCategoryWithParentText());
        SkuBrand brand = item.getBrand();
        // Brand text and visibility are both reset because a recycled row may still carry another
        // SKU's brand.
        holder.brand.setText(brand != null ? brand.getName() : "");
        holder.brand.setVisibility(brand != null ? View.VISIBLE : View.GONE);
        holder.code.setText(item.getCode());
        holder.price.setText(TextUtils.formatPriceWithCurrency(price));
                holder.icon.setColor(item.getCategory() != null ? item.getCategory().getColor() : null);

        if(showIcons) {
            holder.image.setVisibility(View.VISIBLE);
            // The old image is cleared first so a recycled row never shows the previous SKU's
            // photo; when there is no photo id or decoding returns null, the image stays empty.
            holder.image.setImageDrawable(null);
            if (item.getPrimaryPhotoUid() != null) {
                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(item.getPrimaryPhotoLocalPath(), 196, 196);
                if (bitmap != null) {
                    holder.image.setImageBitmap(bitmap);
                }
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView category;
        TextView brand;
        TextView code;
        TextView price;

        ListIcon icon;
        ImageView image;
    }
}

/*
 * Backs a ListView of SKUs, showing each one's name, category, brand, code, unit price and
 * category colour icon, and optionally a photo. The row layout variant comes from the org unit
 * settings when the adapter is built, and it decides whether brand, price and icon are shown. Rows
 * are recycled through a ViewHolder in the view tag, so every text, colour and visibility is set
 * again on each bind.
 */
package cz.solmetro.sfa.ui.products;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuBrand;

import java.util.List;

public class ProductsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Read once in the constructor, so a settings change applies only to adapters created
     * afterwards. The comparisons put the constant first, so a null layout shows brand, price and
     * icon.
     */
    private SkuListItemLayout layoutType;
    private List<Sku> items;
    private boolean showIcons;

    public ProductsListAdapter(Context context) {
        this(context, false);
    }
    public ProductsListAdapter(Context context, boolean showIcons) {
        inflater = LayoutInflater.from(context);
        this.showIcons = showIcons;
        this.layoutType =  OrgUnitSettings.getSkuListItemLayout();
    }

    @Override
    public int getCount() {
        // Reports no rows until setItems supplies a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Sku getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across setItems calls.
        return position;
    }

    public void setItems(List<Sku> items) {
        this.items = items;
        notifyDataSetChanged();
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

        // Even positions get the even selector and odd ones the odd selector; position 3, for
        // example, is odd.
        convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.list_item_selector_even : R.drawable.list_item_selector_odd);

        Sku item = getItem(position);
        holder.name.setText(item.getName());
        // The name is always black here, and it is still set on every bind so recycled rows stay
        // uniform.
        ColorStateList color = convertView.getContext().getResources().getColorStateList(R.color.black);
        holder.name.setTextColor(color);
        holder.category.setText(item.getCategoryWithParentText());
        SkuBrand brand = item.getBrand();
        holder.brand.setText(brand != null ? brand.getName() : "");
        // Brand shows only when the SKU has one and the layout is not NOBRAND; the text is set
        // either way.
        holder.brand.setVisibility(brand != null && !SkuListItemLayout.NOBRAND.equals(layoutType)? View.VISIBLE : View.GONE);
        holder.code.setText(item.getCode());
        // NOSTATUS_NOPRICE hides the price, and further down the category icon as well; other
        // layouts show the basic unit price.
        if (SkuListItemLayout.NOSTATUS_NOPRICE.equals(layoutType)) {
            holder.price.setVisibility(View.GONE);
        } else {
            holder.price.setText(TextUtils.formatPriceWithCurrency(item.getPricePerBasicUnit()));
            holder.price.setVisibility(View.VISIBLE);
        }
        holder.icon.setColor(item.getCategory() != null ? item.getCategory().getColor() : null);

        if (showIcons) {
            holder.image.setVisibility(View.VISIBLE);
            // A silver-tinted box placeholder is set first, replacing any photo left from a
            // recycled row. It stays when there is no photo id or decoding returns null.
            Drawable d = SfaApp.getInstance().getDrawable(R.drawable.ic_box_closed_with_padding);
            d.setTint(convertView.getResources().getColor(R.color.silver));
            holder.image.setImageDrawable(d);
            if (item.getPrimaryPhotoUid() != null) {
                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(item.getPrimaryPhotoLocalPath(), 196, 196);
                if (bitmap != null) {
                    holder.image.setImageBitmap(bitmap);
                }
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // Set on every bind, like the other visibilities, so a recycled row follows the current
        // layout rule.
        holder.icon.setVisibility(SkuListItemLayout.NOSTATUS_NOPRICE.equals(layoutType)?  View.GONE : View.VISIBLE);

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

/*
 * Turns a list of customer contacts into rows for a list view. Each row inflates
 * customer_contact_item and is filled through the CustomerContactBase.Properties formatters.
 * setItems swaps in the list and notifies observers, and until it is called the adapter reports
 * zero rows. Rows are recycled with a ViewHolder kept in the view's tag, so findViewById runs only
 * once for each inflated row.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CustomerContact;
import cz.solmetro.sfa.entities.base.CustomerContactBase;

import java.util.List;

public class CustomerContactAdapter extends BaseAdapter {
    private Context _context;
    private LayoutInflater _inflater;
    /**
     * Null until setItems is called. getCount treats null as empty, so a list view asks getItem
     * and getView for no position.
     */
    private List<CustomerContact> _items;

    public CustomerContactAdapter(Context context) {
        _context = context;
        _inflater = LayoutInflater.from(_context);
    }

    /**
     * Keeps the given list reference and notifies observers so attached views redraw; later
     * changes to the same list need another notify.
     */
    public void setItems (List<CustomerContact> items) {
        _items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ((_items == null) ? 0 : _items.size());
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes: after a removal,
        // whichever contact now sits at position 2 gets id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to reuse, so a row is inflated with
        // attachToRoot false, letting the list view add it, and its child views are cached in a
        // holder set as the tag. Otherwise the holder is taken from the reused view's tag.
        if (convertView == null) {
            view = _inflater.inflate(R.layout.customer_contact_item, parent, false);
            holder = new ViewHolder();
            holder.pnlType = (GroupLayout) view.findViewById(R.id.pnlType);
            holder.txtName = (TextView) view.findViewById(R.id.txtName);
            holder.txtBirthDate = (TextView) view.findViewById(R.id.txtBirthDate);
            holder.txtPhone = (TextView) view.findViewById(R.id.txtPhone);
            holder.txtFax = (TextView) view.findViewById(R.id.txtFax);
            holder.txtCellularPhone = (TextView) view.findViewById(R.id.txtCellularPhone);
            holder.txtEmail = (TextView) view.findViewById(R.id.txtEmail);
            holder.txtComment = (TextView) view.findViewById(R.id.txtComment);
            holder.lblJobFunctionLabel = (TextView) view.findViewById(R.id.lblJobFunctionLabel);
            holder.lblJobFunction = (TextView) view.findViewById(R.id.lblJobFunction);
            holder.lblIsImportedLabel = (TextView) view.findViewById(R.id.lblIsImportedLabel);
            holder.lblIsImported = (TextView) view.findViewById(R.id.lblIsImported);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every field is set on each call, because a reused row still holds the previous contact's
        // values until they are overwritten.
        CustomerContact contact = _items.get(position);
        holder.pnlType.setLabel(CustomerContactBase.Properties.TYPE.formatValue(_context, contact.getType()));
        CustomerContactBase.Properties.FULL_NAME.updateControlText(holder.txtName, contact);
        CustomerContactBase.Properties.BIRTH_DAY.updateControlText(holder.txtBirthDate, contact.getBirthDate());
        CustomerContactBase.Properties.PHONE.updateControlText(holder.txtPhone, contact.getPhone());
        CustomerContactBase.Properties.FAX.updateControlText(holder.txtFax, contact.getFax());
        CustomerContactBase.Properties.CELLULAR.updateControlText(holder.txtCellularPhone, contact.getCellular());
        CustomerContactBase.Properties.EMAIL.updateControlText(holder.txtEmail, contact.getEmail());
        CustomerContactBase.Properties.COMMENT.updateControlText(holder.txtComment, contact.getComment());
        // JOB_FUNCTION and IS_IMPORTED get both a label view and a value view, while the other
        // properties get a single text view.
        CustomerContactBase.Properties.JOB_FUNCTION.updateControlText(holder.lblJobFunctionLabel, holder.lblJobFunction, contact.getJobFunction());
        CustomerContactBase.Properties.IS_IMPORTED.updateControlText(holder.lblIsImportedLabel, holder.lblIsImported, contact.getIsImported());

        return view;
    }

    /**
     * Caches one row's child views; there is one holder for each inflated row, stored in that
     * row's tag.
     */
    private static class ViewHolder {
        GroupLayout pnlType;
        TextView txtName;
        TextView txtBirthDate;
        TextView txtPhone;
        TextView txtFax;
        TextView txtCellularPhone;
        TextView txtEmail;
        TextView txtComment;
        TextView lblJobFunctionLabel;
        TextView lblJobFunction;
        TextView lblIsImportedLabel;
        TextView lblIsImported;
    }
}

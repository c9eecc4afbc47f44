/*
 * Shows one row per promo action SKU pair. Each row holds the planned SKU values (name, code,
 * action price, discount rate) and, when an instance SKU exists, its status plus
 * planned-versus-checked price and discount. A three-state checkbox holds the check result: state
 * 0 means no instance, 1 checked and 2 not checked. The state listener is attached once per
 * created view in assignHolderViews. updateView fills the row and tags the checkbox with its
 * position. When the user changes the state, the listener turns it into a boolean and reports it
 * with the position.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListAdapterBase;
import cz.solmetro.amber.widget.MultiStateCheckBox;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.PromoActionInstanceSku;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionSkuPair;
import cz.solmetro.sfa.entities.base.PromoActionInstanceSkuBase;

import java.util.List;

public class PromoActionInstanceSkuListAdapter extends ListAdapterBase<PromoActionSkuPair> {

    /**
     * Null until set; state changes are then ignored apart from the 0-to-1 correction.
     */
    private PromoActionInstanceSkuListAdapter.OnItemClickListener _onItemClickListener = null;
    /**
     * Decides whether the checkbox can be changed, for every row alike.
     */
    private final PromoActionInstanceEditMode _editMode;
    private final ActionPriceWithCheckFormatter _actionPriceFormatter;
    /**
     * Both formatters are stateless and built once for all rows.
     */
    private final DiscoutRateWithCheckFormatter _discountRateFormatter;

    public PromoActionInstanceSkuListAdapter(Context context, List<PromoActionSkuPair> items, PromoActionInstanceEditMode editMode) {
        super(context, items);
        _editMode = editMode;

        _actionPriceFormatter = new ActionPriceWithCheckFormatter();
        _discountRateFormatter = new DiscoutRateWithCheckFormatter();
    }

    public PromoActionInstanceSkuListAdapter.OnItemClickListener getOnItemClickListener() {
        return _onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this._onItemClickListener = listener;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.promo_action_instance_sku_list_item;
    }

    @Override
    protected ViewHolder getNewViewHolderInstance() {
        return new ViewHolder();
    }

    @Override
    protected void assignHolderViews(Object holder, View view) {
        // The super call runs first because the next line reads chkCheck from the holder.
        super.assignHolderViews(holder, view);

        //Setting listener for status check change
        ((ViewHolder)holder).chkCheck.setOnStateChangeListener(chkCheckStateChangeListener);
    }

    @Override
    protected void updateView(View view, PromoActionSkuPair item, int position) {
        ViewHolder holder = (ViewHolder)view.getTag();

        // INVISIBLE rather than GONE keeps the column width the same on every row.
        holder.chkCheck.setVisibility(item.isCheckable() ? View.VISIBLE : View.INVISIBLE);

        updatePromoActionSkuViews(holder, item.getPromoActionSku());

        // This must follow the SKU call: when an instance exists it overwrites the price and
        // discount labels the SKU call just set. When there is none, the planned values stay.
        updatePromoActionSkuInstanceViews(holder, item.getPromoActionInstanceSku());

        // The state listener reads this tag to know which row changed.
        holder.chkCheck.setTag(position);
    }

    private void updatePromoActionSkuViews(ViewHolder holder, PromoActionSku item) {
        PromoActionSku.Properties.SKU_NAME.updateControlText(holder.lblSkuName, item.getAssignedEntity().getName());
        PromoActionSku.Properties.SKU_CODE.updateControlText(holder.lblSkuCode, item.getAssignedEntity().getCode());
        PromoActionSku.Properties.ACTION_PRICE.updateControlText(holder.lblActionPrice, item.getRecommendedRetailPrice());
        // The stored rate is divided by 100 before formatting, so 15 is passed as 0.15; a null
        // rate stays null.
        PromoActionSku.Properties.DISCOUNT_RATE.updateControlText(holder.lblDiscountRate, item.getDiscountRate() == null ? null : item.getDiscountRate().divide(100));
    }

    private void updatePromoActionSkuInstanceViews(ViewHolder holder, PromoActionInstanceSku item) {
        // Set even for rows without an instance, so the edit mode alone decides.
        holder.chkCheck.setEnabled(_editMode.isEditable());

        if (item == null){
            clearPromoActionSkuInstanceViews(holder, item);
        } else {
            updateNotNullPromoActionSkuInstanceViews(holder, item);
        }
    }

    private void clearPromoActionSkuInstanceViews(ViewHolder holder, PromoActionInstanceSku item){
        // State 0 marks a row with no instance, and the status text is cleared for reuse.
        holder.chkCheck.setState(0, true);
        holder.lblStatus.setText("");
    }

    private void updateNotNullPromoActionSkuInstanceViews(ViewHolder holder, PromoActionInstanceSku item){
        // True maps to 1; false or null maps to 2.
        holder.chkCheck.setState((item.getStatusCheck() != null && item.getStatusCheck()) ? 1 : 2, true);

        PromoActionInstanceSkuBase.Properties.STATUS.updateControlText(holder.lblStatus, item.getStatus());

        holder.lblActionPrice.setText(_actionPriceFormatter.format(getContext(), item));
        holder.lblDiscountRate.setText(_discountRateFormatter.format(getContext(), item));
    }

    private static class ViewHolder {

        @IView
        TextView lblSkuName;

        @IView
        TextView lblSkuCode;

        @IView
        TextView lblDiscountRate;

        @IView
        TextView lblActionPrice;

        @IView
        TextView lblStatus;

        @IView
        MultiStateCheckBox chkCheck;
    }

    /**
     * The user never lands on state 0: it is forced to 1 and reported as checked. State 1 reports
     * true and state 2 false.
     */
    private MultiStateCheckBox.OnStateChangeListener chkCheckStateChangeListener = new MultiStateCheckBox.OnStateChangeListener() {
        @Override
        public void onStateChanged(MultiStateCheckBox sender, int state) {

            // State 0 is skipped, the box goes straight to state 1
            if (state == 0){
                sender.setState(1);
                state = 1;
            }

            // The tag was set in updateView, so this is the row's current position.
            int position = (Integer)sender.getTag();

            if (_onItemClickListener != null) {
                _onItemClickListener.onStatusCheckChanged(PromoActionInstanceSkuListAdapter.this, position, state == 1);
            }
        }
    };

    public interface OnItemClickListener {

        void onStatusCheckChanged(PromoActionInstanceSkuListAdapter sender, int position, boolean state);
    }

    private static class DiscoutRateWithCheckFormatter implements IFormatter<PromoActionInstanceSku>{

        /**
         * Puts the planned value and the checked value side by side, separated by " / ".
         */
        public static final String FORMAT_STRING = "%s / %s";

        @Override
        public String format(Context context, PromoActionInstanceSku item) {
            // Both rates are divided by 100 like the SKU rate above; a null passes to the
            // formatters unchanged.
            return String.format(FORMAT_STRING, PromoActionInstanceSkuBase.Properties.DISCOUNT_RATE.getFormatter().format(context, item.getDiscountRate() == null ? null : item.getDiscountRate().divide(100)), PromoActionInstanceSkuBase.Properties.DISCOUNT_RATE_CHECK_AS_LABEL.getFormatter().format(context, item.getDiscountRateCheck() != null ? item.getDiscountRateCheck().divide(100) : null));
        }
    }

    private static class ActionPriceWithCheckFormatter implements IFormatter<PromoActionInstanceSku>{

        public static final String FORMAT_STRING = "%s / %s";

        @Override
        public String format(Context context, PromoActionInstanceSku item) {
            // Prices are formatted as stored, with no scaling.
            return String.format(FORMAT_STRING, PromoActionInstanceSkuBase.Properties.ACTION_PRICE.getFormatter().format(context, item.getActionPrice()), PromoActionInstanceSkuBase.Properties.ACTION_PRICE_CHECK_AS_LABEL.getFormatter().format(context, item.getActionPriceCheck()));
        }
    }
}

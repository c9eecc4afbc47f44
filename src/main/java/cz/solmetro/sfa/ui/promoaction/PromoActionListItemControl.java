/*
 * Builds the list row control for promo action tuples by composing library controls. A mode text
 * selects one of two layouts. The "default" layout shows the name, type, promotion mode and the
 * action and validity date ranges. The "promotion_mode_products" layout shows mode and action
 * range as the label and lists the SKUs or SKU categories. The chosen control is wrapped in an
 * entity state control with a percent icon and a colour taken from the tuple's check state. The
 * activity is read through Value only inside the callbacks, when a row is drawn.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Joined;
import cz.solmetro.amber.ui.base.controls.text.SfaDateRangeString;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.amber.utils.StringBuilderEx;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionSku;
import cz.solmetro.sfa.entities.PromoActionTuple;
import cz.solmetro.sfa.ui.controls.list.LabeledQuestionnaireIndicatorListItemControl;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

public class PromoActionListItemControl extends ListItemControlWrap<PromoActionTuple> {


    /**
     * The realization date of activitySfa is used only by the colour rule, to test whether a
     * mandatory check is due.
     */
    public PromoActionListItemControl(Value<Activity> activity, Text mode, ActivitySfa activitySfa) {
        // The map keys are lower case because ListItemControlByText lower-cases the mode before
        // the lookup.
        super(new EntityStateListItemControl<>(
                new ListItemControlByText(mode, new MapOf<String, ListItemControl<PromoActionTuple>>(
                        new MapEntry<>(
                                "default",
                                new LabeledQuestionnaireIndicatorListItemControl<PromoActionTuple>(
                                        activity::value,
                                        tuple -> tuple.getPromoAction().getName(),
                                        new InfoRowListItemControl<>(
                                                    tuple -> tuple.getPromoAction().getActionType().getName(),
                                                    new SfaDateRangeString<>(activity::value, tuple -> tuple.getPromoAction().getActionFrom(), tuple ->tuple.getPromoAction().getActionTo())),
                                        new InfoRowListItemControl<>(
                                                new EmptyIfNull<>(tuple -> tuple.getPromoAction().getPromotionModeUid(), tuple -> tuple.getPromoAction().getPromotionMode().getName()),
                                                new SfaDateRangeString<>(activity::value, tuple -> tuple.getPromoAction().getValidFrom(), tuple ->tuple.getPromoAction().getValidTo()))
                                )
                        ),
                        new MapEntry<>(
                                "promotion_mode_products",
                                new LabeledQuestionnaireIndicatorListItemControl<PromoActionTuple>(
                                        activity::value,
                                        new Joined<PromoActionTuple>(" ", new EmptyIfNull<>(tuple -> tuple.getPromoAction().getPromotionModeUid(), tuple -> tuple.getPromoAction().getPromotionMode().getName()), new SfaDateRangeString<>(activity::value, tuple -> tuple.getPromoAction().getActionFrom(), tuple ->tuple.getPromoAction().getActionTo())),
                                        new LongTextListItemControl<PromoActionTuple>(tuple -> {
                                            StringBuilderEx stringBuilder = new StringBuilderEx();
                                            // With a newline separator, each SKU or category name
                                            // appears on its own line.
                                            stringBuilder.setSeparator("\n");
                                            for(PromoActionSku sku : tuple.getPromoAction().getPromoActionSkus(PromoActionSku.class)){
                                                // A SKU id takes priority over a category id; an
                                                // entry with neither adds nothing.
                                                if(sku.getSkuId() != null){
                                                    stringBuilder.append(sku.getSku().getName());
                                                }else if(sku.getSkuCategoryId() != null){
                                                    stringBuilder.append(sku.getSkuCategory().getName());
                                                }
                                            }
                                            // Returns an empty string when the action has no
                                            // matching entries.
                                            return stringBuilder.toString();
                                        })
                                )
                        )
                )),
                tuple -> ContextCompat.getDrawable(activity.value(), R.drawable.ic_symbol_percent),
                tuple -> {
                    // Colour rules: with an instance, green if checked and valid, otherwise orange
                    // (a null flag counts as not valid). Without one but checkable, red if the
                    // check is mandatory and the action is valid on the realization date,
                    // otherwise blue. Any other tuple is teal.
                    PromoActionInstance pai = ((PromoActionTuple) tuple).getPromoActionInstance();
                    if (pai != null) {
                        return ContextCompat.getColor(activity.value(), pai.isCheckedAndValid() != null && pai.isCheckedAndValid() ? R.color.green02 : R.color.orange01);
                    } else if (((PromoActionTuple) tuple).canBeCheck()) {
                        return ContextCompat.getColor(activity.value(), ((PromoActionTuple) tuple).getPromoAction().getIsCheckMandatory() && ((PromoActionTuple) tuple).getPromoAction().isValidForCheck(activitySfa.getRealizationDate()) ? R.color.red01 : R.color.blue01);
                    } else {
                        return ContextCompat.getColor(activity.value(), R.color.teal01);
                    }
                }
        ));
    }

    /**
     * Chooses the control from the map on every call rather than once, so the text is read again
     * for each view and update.
     */
    private final static class ListItemControlByText<ENTITY> extends ListItemControlWrap<ENTITY> {

        public ListItemControlByText(Text name, Map<String, ListItemControl<ENTITY>> controls) {
            super(new ListItemControl<ENTITY>() {

                @Override
                public View view(ViewGroup parent) throws Exception {
                    return control().view(parent);
                }

                @Override
                public void update(View vi, ENTITY item, int position) throws Exception {
                    control().update(vi, item, position);
                }

                private ListItemControl<ENTITY> control() throws Exception {
                    // Lower-casing makes "DEFAULT" match "default", so keys in upper or mixed case
                    // are never found by this step.
                    String key = name.asString().toLowerCase();
                    if (controls.containsKey(key)) {
                        // requireNonNull throws if the key maps to null, rather than handing a
                        // null control on.
                        return Objects.requireNonNull(controls.get(key));
                    }
                    if (controls.containsKey("default")) {
                        return Objects.requireNonNull(controls.get("default"));
                    }
                    // Falls back to the map's first value, whose choice depends on the map's
                    // iteration order.
                    if (controls.size() > 0) {
                        return controls.values().iterator().next();
                    }
                    // Only an empty map reaches this point.
                    throw new NoSuchElementException("Map must contain at least one element");
                }
            });
        }
    }
}

/*
 * Shows the full detail card of one SKU, loaded by the id passed in the fragment arguments.
 * onCreate reads the id, and onCreateView loads the SKU once and fills the name fields, prices,
 * VAT, stock figures, flags, volume, origin and web address from it. Purchase price and CIT
 * category are filled in only for users with the sensitive-data permission. The card ends with an
 * EAN-13 barcode drawn from the first package that has an EAN, and the product's primary photo
 * when one can be decoded.
 */
package cz.solmetro.sfa.ui.products;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import cz.solmetro.amber.common.text.CaptionText;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.entities.YesNoState;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.BitmapUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Setting;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.SkuOptimization;
import cz.solmetro.sfa.entities.SkuPackage;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.UUID;

public class ProductsDetailFragment  extends FragmentBase {

    /**
     * Id of the SKU to show; stays null when the arguments carry no item id key.
     */
    private UUID itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are required, and a fragment created without any throws
        // IllegalArgumentException here; a missing id key only leaves itemId null.
        if (args == null)
            throw new IllegalArgumentException();

        if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"))
            this.itemId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.products_detail_fragment, container, false);

        // Loaded once per view creation, so a recreated view reloads the currently stored values.
        Sku item = getSku();

        ((TextView) view.findViewById(R.id.txtTitle)).setText(item.getName());

        ((TextView) view.findViewById(R.id.products_detail_data_short_name)).setText(item.getShortName());
        ((TextView) view.findViewById(R.id.products_detail_data_external_name)).setText(item.getExternalName());
        ((TextView) view.findViewById(R.id.products_detail_data_id)).setText(item.getCode());
        ((TextView) view.findViewById(R.id.products_detail_data_category)).setText(item.getCategory() != null ? item.getCategory().getHierarchyName() : "");
        ((TextView) view.findViewById(R.id.products_detail_data_brand)).setText(item.getBrand() != null ? item.getBrand().getHierarchyName() : "");


        // The basic unit name is inserted into the labels for unit price, price with VAT and stock
        // amount, so each label names the unit its figure refers to. The VAT rate is shown through
        // intValue, which drops any fraction, so 12.5 would read "12 %".
        String basicMeasurementUnit = item.getBasicUnit().getName();

        ((TextView) view.findViewById(R.id.products_detail_price_pcs)).setText(getString(R.string.price_for_unit, basicMeasurementUnit) + ":");
        ((TextView) view.findViewById(R.id.products_detail_data_price_pcs)).setText(TextUtils.formatPriceWithCurrency(item.getPricePerBasicUnit()));
        ((TextView) view.findViewById(R.id.products_detail_data_vat_rate)).setText(String.valueOf(item.getVatRate().intValue()) + " %");
        ((TextView) view.findViewById(R.id.products_detail_price_pcs_with_vat)).setText(getString(R.string.price_for_unit_with_vat, basicMeasurementUnit) + ":");
        ((TextView) view.findViewById(R.id.products_detail_data_price_pcs_with_vat)).setText(TextUtils.formatPriceWithCurrency(item.getPricePerBasicUnitWithVAT()));

        ((TextView) view.findViewById(R.id.products_detail_data_shelf_life)).setText(TextUtils.formatInteger(item.getShelfLifeInMonths()));

        ((TextView) view.findViewById(R.id.products_detail_sku_amount)).setText(getString(R.string.products_detail_sku_amount ,basicMeasurementUnit));

        // Stock count, in-stock and on-sale flags, sale start date and substitute SKU all come
        // from the optimization record; with no record those fields keep their layout text.
        SkuOptimization skuOptimization = item.getSkuOptimization();

        if (skuOptimization != null) {
            ((TextView) view.findViewById(R.id.products_detail_data_sku_amount)).setText(skuOptimization.getOnStockCount() != null ? TextUtils.formatDecimal(skuOptimization.getOnStockCount()) : "");
            ((TextView) view.findViewById(R.id.lblDataIsInStock)).setText(YesNoState.toEnum(skuOptimization.getIsInStock()).getEntityName(getActivity()));
            ((TextView) view.findViewById(R.id.lblDataIsOnSale)).setText(YesNoState.toEnum(skuOptimization.getIsOnSale()).getEntityName(getActivity()));
            ((TextView) view.findViewById(R.id.lblDataIsOnSaleStartDate)).setText(skuOptimization.getIsOnSaleStartDate() != null ? skuOptimization.getIsOnSaleStartDate().toStringFormatted() : "");
            ((TextView) view.findViewById(R.id.lblDataSubstituteSku)).setText(skuOptimization.getSubstituteSku() != null ? skuOptimization.getSubstituteSku().getName() : "");
        }

        ((TextView) view.findViewById(R.id.products_detail_data_is_important)).setText(item.getIsImportant() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no));

        ((TextView) view.findViewById(R.id.lblVolume)).setText(item.getVolume() == null ? "" : String.format("%s %s", TextUtils.formatLitre(item.getVolume().doubleValue()), item.getVolumeUnit()));
        ((TextView) view.findViewById(R.id.country_of_origin)).setText(item.getCountryOfOriginId() == null ? "" : item.getCountryOfOrigin().getName());

        // The short and external name rows collapse entirely when their text is empty, instead of
        // leaving a blank labelled row.
        view.findViewById(R.id.pnlShortName).setVisibility(item.getShortName().isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.pnlExternalName).setVisibility(item.getExternalName().isEmpty() ? View.GONE : View.VISIBLE);

        {
            // The web address label is set from code, and the address is shown exactly as the SKU
            // returns it.
            TextView lblWebPageAddressLabel = (TextView) view.findViewById(R.id.lblWebPageAddressLabel);
            lblWebPageAddressLabel.setText(R.string.web_page_address_label);

            TextView lblWebPageAddress = (TextView) view.findViewById(R.id.lblWebPageAddress);
            lblWebPageAddress.setText(item.getWebPageAddress());
        }

        // If reading the user or the permission fails, the sensitive panels keep their layout
        // visibility and the error is only logged.
        try {
            // Only users holding the sensitive-data permission get the purchase price panel made
            // visible and the CIT category and purchase price filled in.
            if(User.getCurrent().hasPermission(CatalogContainer.AutomaxPermission.SENSITIVE_DATA_VIEW)){
                view.findViewById(R.id.pnlPurchasePriceLabel).setVisibility(View.VISIBLE);

                {
                    TextView lblCitCategoryLabel = (TextView) view.findViewById(R.id.lblCitCategoryLabel);
                    // The CIT category label is built through CaptionText from its string
                    // resource, unlike the plain label set for the web address.
                    lblCitCategoryLabel.setText(new CaptionText(getContext(), R.string.cit_category).asString());

                    TextView lblCitCategory = (TextView) view.findViewById(R.id.lblCitCategory);
                    lblCitCategory.setText(item.getCitCategory());
                }

                {
                    TextView lblPurchasePriceLabel = (TextView) view.findViewById(R.id.lblPurchasePriceLabel);
                    lblPurchasePriceLabel.setText(new CaptionText(getContext(), R.string.purchase_price).asString());

                    TextView lblPurchasePrice = (TextView) view.findViewById(R.id.lblPurchasePrice);
                    // SfaDecimal.setScale rounds to the configured price digits with its default
                    // rounding mode; 12.3 at 2 digits becomes 12.30.
                    var purchasePrice = item.getPurchasePrice() == null ? null : item.getPurchasePrice().setScale(Setting.getRoundingDigits_Price());
                    // A missing purchase price stays null and is passed straight to the formatter.
                    lblPurchasePrice.setText(TextUtils.formatPriceWithCurrency(purchasePrice, ""));
                }

            } else {
                view.findViewById(R.id.pnlPurchasePriceLabel).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failure here is only logged; the rest of the card, including the barcode and
            // photo, is still built.
            LogMessage.logException(e);
        }

        // EAN13
        final ImageView ean13ImageView = (ImageView) view.findViewById(R.id.ean13);
        final TextView ean13LabelView = (TextView) view.findViewById(R.id.ean13_label);

        String ean13String = null;
        // Takes the first package with a non-empty EAN; later packages are ignored even if they
        // carry different codes.
        for (SkuPackage p : item.getPackages()) {
            if(!p.getEAN().isEmpty()) {
                ean13String = p.getEAN();
                break;
            }
        }
        if(ean13String != null) {
            try {
                EAN13Writer ean13Writer = new EAN13Writer();
                // ZXing throws on content that is not a valid EAN-13, and the catch below then
                // hides both the barcode and its label. The actual size is read back from the
                // matrix rather than assumed to be the requested 600 by 200.
                BitMatrix bitMatrix = ean13Writer.encode(ean13String, BarcodeFormat.EAN_13, 600, 200);
                int height = bitMatrix.getHeight();
                int width = bitMatrix.getWidth();
                // RGB_565 has no alpha channel, which is enough because every pixel is set to pure
                // black or white; a 600 by 200 matrix takes 120,000 setPixel calls.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                if (bmp != null) {
                    ean13ImageView.setImageBitmap(bmp);
                    ean13ImageView.setVisibility(View.VISIBLE);
                    ean13LabelView.setVisibility(View.VISIBLE);
                    ean13LabelView.setText(ean13String);
                } else {
                    ean13ImageView.setVisibility(View.GONE);
                    ean13LabelView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                LogMessage.logException(ex);

                ean13ImageView.setVisibility(View.GONE);
                ean13LabelView.setVisibility(View.GONE);
            }
        } else{
            // With no EAN the barcode image is made INVISIBLE, so it keeps its space in the
            // layout.
            ean13ImageView.setVisibility(View.INVISIBLE);
        }
        // EAN13

        // IMAGE
        final ImageView productImageView = (ImageView) view.findViewById(R.id.image);
        if (item.getPrimaryPhotoUid() != null) {

            // The photo is decoded from its local file with a 596 by 596 request; a null result
            // leaves the image slot invisible but still taking up space.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(item.getPrimaryPhotoLocalPath(), 596, 596);
            if (bitmap != null) {
                productImageView.setImageBitmap(bitmap);
                productImageView.setVisibility(View.VISIBLE);
            } else {
                productImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            productImageView.setVisibility(View.INVISIBLE);
        }
        // IMAGE

        return view;
    }

    /**
     * Loads the SKU by itemId through the base class DAO for Sku and casts the result.
     */
    private Sku getSku() {
        return (Sku) getDao(Sku.class).load(itemId);
    }
}

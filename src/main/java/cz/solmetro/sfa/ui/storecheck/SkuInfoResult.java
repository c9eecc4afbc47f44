package cz.solmetro.sfa.ui.storecheck;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.JsonUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SKU the recognizer found in a photo, with the price read from the shelf (null when none).
 */
public class SkuInfoResult {

    private final UUID _skuId;
    private final SfaDecimal _price;

    public SkuInfoResult(JSONObject json) throws JSONException {
        _skuId = JsonUtility.GetUUID(json, "SkuId", false);
        _price = JsonUtility.GetSfaDecimal(json, "Price", true);
    }

    public UUID getSkuId() { return _skuId; }

    public SfaDecimal getPrice() { return _price; }
}

/*
 * Parses one photo's entry: the ImageId as a UUID and each element of SkuInfoResults into a
 * SkuInfoResult, in array order. A missing SkuInfoResults array gives an empty list.
 */
package cz.solmetro.sfa.ui.storecheck;

import cz.solmetro.amber.utils.JsonUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recognizer's answer for one photo (ImageId is the blob's id).
 */
public class ActivityStoreCheckImageResult {

    private final UUID _imageId;
    private final List<SkuInfoResult> _skuInfoResults = new ArrayList<>();

    public ActivityStoreCheckImageResult(JSONObject json) throws JSONException {
        _imageId = JsonUtility.GetUUID(json, "ImageId", false);
        JSONArray skus = json.optJSONArray("SkuInfoResults");
        // An element that is not an object throws JSONException, which also aborts parsing of the
        // enclosing answer.
        for (int i = 0; skus != null && i < skus.length(); i++)
            _skuInfoResults.add(new SkuInfoResult(skus.getJSONObject(i)));
    }

    public UUID getImageId() { return _imageId; }

    public List<SkuInfoResult> getSkuInfoResults() { return _skuInfoResults; }
}

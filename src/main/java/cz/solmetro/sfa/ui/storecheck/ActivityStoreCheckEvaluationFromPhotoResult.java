/*
 * Parses the recognizer's JSON answer once, in the constructor, into fields that are not changed
 * afterwards. State is required, and its absence throws JSONException. A missing ProcessingTime
 * gives 0, and a missing ImageResults array leaves an empty list.
 */
package cz.solmetro.sfa.ui.storecheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recognizer's answer: State ("S" success, "E" error), its processing time in ms and the results per photo.
 */
public class ActivityStoreCheckEvaluationFromPhotoResult {

    private final String _state;
    private final long _processingTime;
    private final List<ActivityStoreCheckImageResult> _imageResults = new ArrayList<>();

    public ActivityStoreCheckEvaluationFromPhotoResult(JSONObject json) throws JSONException {
        _state = json.getString("State");
        _processingTime = json.optLong("ProcessingTime");
        JSONArray images = json.optJSONArray("ImageResults");
        // The null test in the loop condition ends it at once when the array is absent. Each
        // element must be an object, or getJSONObject throws and the whole answer fails.
        for (int i = 0; images != null && i < images.length(); i++)
            _imageResults.add(new ActivityStoreCheckImageResult(images.getJSONObject(i)));
    }

    public String getState() { return _state; }

    public long getProcessingTime() { return _processingTime; }

    /**
     * Returns the internal list itself rather than a copy.
     */
    public List<ActivityStoreCheckImageResult> getImageResults() { return _imageResults; }
}

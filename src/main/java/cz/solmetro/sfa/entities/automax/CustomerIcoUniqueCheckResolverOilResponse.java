/*
 * Reads the IsIcoUnique flag and ResultInfoText message from a JSON response; each getter throws
 * the org.json exception when its key is missing or has the wrong type.
 */
package cz.solmetro.sfa.entities.automax;

import org.json.JSONObject;

public class CustomerIcoUniqueCheckResolverOilResponse {
    private final JSONObject json;

    public CustomerIcoUniqueCheckResolverOilResponse(JSONObject json) {
        this.json = json;
    }

    public boolean isIcoUnique() throws Exception {
        return json.getBoolean("IsIcoUnique");
    }

    public String resultInfoText() throws Exception {
        return json.getString("ResultInfoText");
    }
}

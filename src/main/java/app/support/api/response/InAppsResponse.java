package app.support.api.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-app product ids on sale.
 */
public class InAppsResponse extends BaseResponse {
    private List<String> skus = new ArrayList<String>();

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        JSONArray array = json.optJSONArray("skus");
        for (int i = 0; array != null && i < array.length(); i++) {
            skus.add(array.getString(i));
        }
    }

    public List<String> getSkus() {
        return skus;
    }
}

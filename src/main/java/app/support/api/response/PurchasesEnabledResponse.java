package app.support.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasesEnabledResponse extends BaseResponse {
    private boolean enabled;

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        enabled = json.optBoolean("enabled");
    }

    public boolean isEnabled() {
        return enabled;
    }
}

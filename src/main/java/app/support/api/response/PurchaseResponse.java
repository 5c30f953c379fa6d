package app.support.api.response;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResponse extends BaseResponse {
    private boolean success;
    private String message = "";

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        success = json.optBoolean("success");
        message = json.optString("message");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

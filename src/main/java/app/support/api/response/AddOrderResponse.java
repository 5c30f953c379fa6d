package app.support.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a new order. An absent rank reads -1, which callers do not store.
 */
public class AddOrderResponse extends BaseResponse {
    private boolean success;
    private int errorCode;
    private int rank = -1;

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        success = json.optBoolean("success");
        errorCode = json.optInt("error_code");
        rank = json.optInt("rank", -1);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getRank() {
        return rank;
    }
}

package app.support.api.model;

import app.support.api.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Why no jobs came: code 1 no jobs, 2 the limit (limit) is reached, above 2 another refusal whose
 * message is shown. Code 0 (absent) means nothing to show.
 */
public class JobsStatus extends BaseResponse {
    private int code;
    private int limit;

    public JobsStatus() {
    }

    public JobsStatus(int code, int limit) {
        this.code = code;
        this.limit = limit;
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        code = json.optInt("code");
        limit = json.optInt("limit");
    }

    public int getCode() {
        return code;
    }

    public int getLimit() {
        return limit;
    }
}

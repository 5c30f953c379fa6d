package app.support.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server URL for later calls. "url" is required.
 */
public class ServerUrlResponse extends BaseResponse {
    private String url;

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        url = json.getString("url");
    }

    public String getUrl() {
        return url;
    }
}

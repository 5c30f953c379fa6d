package app.support.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every backend answer may carry a message for the user: its text ("messageText") and an image
 * ("messageImg"). Absent, both read as the literal "null", which callers test for. RequestTask
 * builds subclasses through the public no-argument constructor and then calls parse.
 */
public class BaseResponse {
    private String messageText = "null";
    private String messageImg = "null";

    public BaseResponse() {
    }

    /**
     * Optional keys take defaults; a subclass throws JSONException only for a key it cannot do
     * without. Subclasses call super.parse first.
     */
    public void parse(JSONObject json) throws JSONException {
        messageText = json.optString("messageText", "null");
        messageImg = json.optString("messageImg", "null");
    }

    public String getMessageText() {
        return messageText;
    }

    public String getImageUrl() {
        return messageImg;
    }
}

package app.support.api.response;

import app.support.api.model.TopUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUsersResponse extends BaseResponse {
    private List<TopUser> users = new ArrayList<TopUser>();

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        JSONArray array = json.optJSONArray("users");
        for (int i = 0; array != null && i < array.length(); i++) {
            users.add(new TopUser(array.getJSONObject(i)));
        }
    }

    public List<TopUser> getUsers() {
        return users;
    }
}

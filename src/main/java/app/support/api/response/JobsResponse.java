package app.support.api.response;

import app.support.api.model.QueueItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A batch of jobs. "jobs" is required: an answer without it (the JobsStatus form, {"code":2,
 * "limit":N}) fails to parse, so the callback's onError reads it from the raw body.
 */
public class JobsResponse extends BaseResponse {
    private List<QueueItem> jobs = new ArrayList<QueueItem>();
    /**
     * Set when the server asks the user to unfollow the accounts in inspectIds.
     */
    public boolean inspect;
    public long[] inspectIds = new long[0];

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        JSONArray array = json.getJSONArray("jobs");
        for (int i = 0; i < array.length(); i++) {
            jobs.add(new QueueItem(array.getJSONObject(i)));
        }
        inspect = json.optBoolean("inspect");
        JSONArray ids = json.optJSONArray("inspect_ids");
        if (ids != null) {
            inspectIds = new long[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                inspectIds[i] = ids.getLong(i);
            }
        }
    }

    public List<QueueItem> getJobs() {
        return jobs;
    }
}

package app.support.api;

import static app.support.api.ApiError.ErrorType.*;
import static org.junit.Assert.*;

import android.app.Application;

import app.support.api.response.*;

import com.bririlix.libs.fetchig.model.*;

import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientRulesTest {
    @Before
    public void setUp() {
        TestSupport.start();
        SupportServices.init(RuntimeEnvironment.getApplication());
    }

    /** The task's answer step on a body, as if it had arrived. */
    static <T extends BaseResponse> TestSupport.Result<T> answer(Class<T> cls, String body) {
        TestSupport.Result<T> r = new TestSupport.Result<>();
        // Only the body is used: onPostExecute is called directly, with no request sent.
        new SupportServices.RequestTask<>("https://x.example", cls, r, SupportServices.HttpMethod.GET).onPostExecute(body);
        return r;
    }

    static <T> ApiError error(Class<T> type, Consumer<SupportServices.ResponseCallback<T>> request) {
        TestSupport.Result<T> r = new TestSupport.Result<>();
        request.accept(r);
        // Waits for either outcome, because the request's callback arrives later.
        TestSupport.await(() -> r.value != null || r.error != null);
        return r.error;
    }

    @Test
    public void requestTaskTurnsBodiesAndCodesIntoAnswersOrErrors() throws Exception {
        assertEquals("u", answer(ServerUrlResponse.class, "{\"url\":\"u\"}").value.getUrl());
        // A non-JSON body gives a JSON-type error that carries the raw body and the parser's own
        // message, which is compared just below with a fresh JSONException.
        ApiError e = answer(ServerUrlResponse.class, "<html>").error;
        assertEquals(JSON, e.getType());
        assertEquals("<html>", e.getBody());
        try {
            new JSONObject("<html>");
        } catch (JSONException x) {
            assertEquals(x.getMessage(), e.getMessage());
        }
        // A JSON body with a message key still counts as a JSON error and takes that message.
        e = answer(ServerUrlResponse.class, "{\"message\":\"busy\"}").error;
        assertEquals(JSON, e.getType());
        assertEquals("busy", e.getMessage());
        assertEquals("{\"message\":\"busy\"}", e.getBody());

        String srv = "https://srv.backend.example";
        // An HTTP error keeps its status code and uses the code's digits as its message.
        e = error(OrdersResponse.class, cb -> SupportServices.fetchOrders(srv, 9999, cb));
        assertEquals(HTTP, e.getType());
        assertEquals(404, e.getStatusCode());
        assertEquals("404", e.getMessage());
        assertEquals(404, error(RedeemResponse.class, cb -> SupportServices.redeemOrderLike(srv, 99, 1001, false, cb)).getStatusCode());

        // An interceptor that returns no connection leaves the request without a response, which
        // shows up as an OTHER error with no status code.
        SupportServices.addInterceptor(new SupportServices.RequestInterceptor() {
            public HttpsURLConnection intercept(HttpsURLConnection c, String payload) {
                return null;
            }

            public void onRequestStart() {
            }
        });
        e = error(NaviResponse.class, cb -> SupportServices.fetchNavi(1001, cb));
        assertEquals(OTHER, e.getType());
        assertEquals("No response / No data", e.getMessage());
        assertFalse(e.hasStatusCode());
    }

    @Test
    public void absentKeysReadDefaultsAndMissingRootsThrow() throws Exception {
        JSONObject none = new JSONObject();
        ProfileResponse p = new ProfileResponse();
        p.parse(none);
        assertEquals(0, p.getCoins());
        // A missing message text reads as the string "null", not as null or "".
        assertEquals("null", p.getMessageText());
        AddOrderResponse a = new AddOrderResponse();
        a.parse(none);
        // A missing rank reads as -1.
        assertEquals(-1, a.getRank());
        OrdersResponse o = new OrdersResponse();
        o.parse(none);
        assertTrue(o.getLikeOrders().isEmpty() && o.getFollowOrders().isEmpty());
        JobsResponse j = new JobsResponse();
        j.parse(new JSONObject("{\"jobs\":[]}"));
        // An empty jobs array is valid and yields no inspect ids.
        assertEquals(0, j.inspectIds.length);
        UserProfile u = new UserProfile();
        u.parse(new JSONObject("{\"graphql\":{\"user\":{}}}"));
        assertEquals(0, u.getFollowerCount());
        MediaPage m = new MediaPage();
        m.parse(new JSONObject("{\"data\":{\"user\":{\"edge_owner_to_timeline_media\":{}}}}"));
        assertTrue(m.getItems().isEmpty() && !m.hasNextPage() && m.getEndCursor() == null);
        StatusResponse s = new StatusResponse();
        s.parse(none);
        assertFalse(s.isOk());
        // Each case lacks a required root or element: no url, no jobs key, a job holding only an
        // id, a null user, no graphql, or no edge_owner_to_timeline_media.
        for (ThrowingRunnable r : new ThrowingRunnable[] {
                () -> new ServerUrlResponse().parse(none),
                () -> new JobsResponse().parse(none),
                () -> new JobsResponse().parse(new JSONObject("{\"jobs\":[{\"id\":1}]}")),
                () -> new UserInfo().parse(new JSONObject("{\"data\":{\"user\":null}}")),
                () -> new UserProfile().parse(none),
                () -> new MediaItem().parse(none),
                () -> new MediaPage().parse(new JSONObject("{\"data\":{\"user\":{}}}"))}) {
            assertThrows(JSONException.class, r);
        }
    }
}

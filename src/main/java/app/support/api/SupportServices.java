/*
 * Sends HTTPS requests to a backend and turns the JSON replies into typed response objects that it
 * hands to callbacks. Each public fetch, sync, redeem, add or create method formats a URL with the
 * US locale, builds a GET or POST RequestTask and starts it on AsyncTask's thread pool. In the
 * background the task opens the connection, passes it through every registered RequestInterceptor
 * and reads the body. On the main thread it notifies the interceptors, parses the body into the
 * response class and calls onSuccess or onError. The interceptor list is one static list shared by
 * all tasks, so an interceptor affects only requests started after it is added.
 */
package app.support.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.support.api.response.AddOrderResponse;
import app.support.api.response.BaseResponse;
import app.support.api.response.FollowOrder;
import app.support.api.response.InAppsResponse;
import app.support.api.response.JobsResponse;
import app.support.api.response.LikeOrder;
import app.support.api.response.NaviResponse;
import app.support.api.response.OrdersResponse;
import app.support.api.response.ProfileResponse;
import app.support.api.response.PurchaseResponse;
import app.support.api.response.PurchasesEnabledResponse;
import app.support.api.response.RedeemResponse;
import app.support.api.response.ServerUrlResponse;
import app.support.api.response.TopUsersResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportServices {

    /**
     * Picks the connection setup in doInBackground, which has branches only for GET and POST; any
     * other value opens nothing and ends in the "No response / No data" error.
     */
    enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD
    }

    /**
     * Set through the private constructor by init; it is static, so the last init call replaces
     * any earlier context.
     */
    private static Context appContext;
    /**
     * Read once when the class loads, so a later change of the default locale does not change the
     * locale parameter the profile syncs send.
     */
    private static final Locale defaultLocale = Locale.getDefault();
    /**
     * Used for every String.format so %d writes plain ASCII digits whatever the device language
     * is.
     */
    public static final Locale usLocale = Locale.US;
    /**
     * Interceptors are applied and notified in the order they were added.
     */
    private static ArrayList<RequestInterceptor> interceptors = new ArrayList<RequestInterceptor>();

    /**
     * The constructor exists only so init can store the context in the static field; the instance
     * is thrown away.
     */
    private SupportServices(Context context) {
        appContext = context;
    }

    // Request Tasks
    private static <ResponseType extends BaseResponse> RequestTask<ResponseType> createGetTask(String url, Class<ResponseType> responseClass, ResponseCallback<ResponseType> callback) {
        // Builds a GET task without starting it; callers start it with execute(), which passes no
        // payload.
        return new RequestTask<ResponseType>(url, responseClass, callback, HttpMethod.GET);
    }

    /**
     * RequestTask.onPostExecute calls this after the response has arrived and before parsing, not
     * before the request is sent.
     */
    static void notifyRequestStart() {
        notifyInterceptors();
    }

    /**
     * Stores the context statically by running the private constructor; synchronized so that
     * concurrent init calls do not interleave.
     */
    public static synchronized void init(Context context) {
        new SupportServices(context);
    }

    /**
     * Duplicates are not checked, so adding the same interceptor twice makes it intercept and get
     * notified twice per request.
     */
    public static void addInterceptor(RequestInterceptor requestInterceptor) {
        interceptors.add(requestInterceptor);
    }

    public static void fetchServerUrl(long userId, ResponseCallback<ServerUrlResponse> callback) {
        // Unlike most calls, this uses a fixed host instead of a serverUrl argument; userId is
        // written in decimal, so 42 gives ...?user_id=42.
        final String url = String.format(usLocale, "https://api.backend.example/get_server_url?user_id=%d", userId);
        createGetTask(url, ServerUrlResponse.class, callback).execute();
    }

    // Tool To Create Tasks
    private static <ResponseType extends BaseResponse> RequestTask<ResponseType> createPostTask(String url, Class<ResponseType> responseClass, ResponseCallback<ResponseType> callback) {
        // Builds a POST task; callers start it with executeWithBody, which delivers the payload to
        // doInBackground as params[0].
        return new RequestTask<ResponseType>(url, responseClass, callback, HttpMethod.POST);
    }

    // Interceptors tool
    private static HttpsURLConnection applyInterceptors(HttpsURLConnection connection, String payload) {
        // Each interceptor receives the connection returned by the one before it, so later
        // interceptors see earlier changes; a null from any of them makes the caller skip
        // connecting.
        for (RequestInterceptor requestInterceptor : interceptors) {
            connection = requestInterceptor.intercept(connection, payload);
        }
        return connection;
    }

    private static void notifyInterceptors() {
        // Runs once per finished request, from onPostExecute on the main thread.
        for (RequestInterceptor requestInterceptor : interceptors) {
            requestInterceptor.onRequestStart();
        }
    }

    public static void fetchNavi(long userId, ResponseCallback<NaviResponse> callback) {
        // Like fetchServerUrl, this goes to the fixed host and needs only the user id.
        createGetTask(String.format(usLocale, "https://api.backend.example/navi?user_id=%d", userId), NaviResponse.class, callback).execute();
    }

    public static void syncProfileWithTail(String serverUrl, long userId, int version, String instaLogin, boolean onPrivate, long followCount, String tail, ResponseCallback<ProfileResponse> callback) {
        // %b writes onPrivate as true or false, and locale is the default locale captured at class
        // load, such as en_US; followCount goes in as fcount, with tail last.
        final String url = String.format(
            usLocale,
            "%s/instausers/%d/sync_profile?version=%d&platform=android&locale=%s&instaname=%s&is_private=%b&source=google&package=huetka&fcount=%d&tail=%s",
            serverUrl, userId, version, defaultLocale.toString(), instaLogin, onPrivate, followCount, tail
        );
        createGetTask(url, ProfileResponse.class, callback).execute();
    }

    public static void syncProfile(String serverUrl, long userId, int version, String instaLogin, boolean onPrivate, ResponseCallback<ProfileResponse> callback) {
        // The same profile query as syncProfileWithTail, without the fcount and tail parameters.
        final String url = String.format(
            usLocale,
            "%s/instausers/%d/sync_profile?version=%d&platform=android&locale=%s&instaname=%s&is_private=%b&source=google&package=huetka",
            serverUrl, userId, version, defaultLocale.toString(), instaLogin, onPrivate
        );
        createGetTask(url, ProfileResponse.class, callback).execute();
    }

    public static void fetchPurchasesEnabled(String serverUrl, ResponseCallback<PurchasesEnabledResponse> callback) {
        // The format adds its own slash after serverUrl, so callers pass serverUrl without a
        // trailing slash; fetchInApps and fetchTopUsers below follow the same rule.
        final String url = String.format(usLocale, "%s/purchases_enabled_new10", serverUrl);
        createGetTask(url, PurchasesEnabledResponse.class, callback).execute();
    }

    public static void fetchInApps(String serverUrl, ResponseCallback<InAppsResponse> callback) {
        final String url = String.format(usLocale, "%s/in_apps", serverUrl);
        createGetTask(url, InAppsResponse.class, callback).execute();
    }

    public static void fetchTopUsers(String serverUrl, ResponseCallback<TopUsersResponse> callback) {
        final String url = String.format(usLocale, "%s/instausers/top", serverUrl);
        createGetTask(url, TopUsersResponse.class, callback).execute();
    }

    public static void fetchOrders(String serverUrl, long userId, ResponseCallback<OrdersResponse> callback) {
        // userId becomes a path segment, so 42 gives serverUrl/instausers/42/get_orders.
        final String url = String.format(usLocale, "%s/instausers/%d/get_orders", serverUrl, userId);
        createGetTask(url, OrdersResponse.class, callback).execute();
    }

    // Jobs
    public static void fetchFollowJobs(String serverUrl, long userId, String blacklistStr, ResponseCallback<JobsResponse> callback) {
        // blacklistStr goes into bad_users exactly as given, so the caller must supply it already
        // in the server's format.
        final String url = String.format(usLocale, "%s/instausers/%d/get_jobs_follows?bad_users=%s", serverUrl, userId, blacklistStr);
        createGetTask(url, JobsResponse.class, callback).execute();
    }

    // Likes
    public static void fetchLikeJobs(String serverUrl, long userId, String blacklistStr, ResponseCallback<JobsResponse> callback) {
        // The same as fetchFollowJobs, except that the list goes into bad_pics.
        final String url = String.format(usLocale, "%s/instausers/%d/get_jobs_likes?bad_pics=%s", serverUrl, userId, blacklistStr);
        createGetTask(url, JobsResponse.class, callback).execute();
    }

    // Follows
    public static void redeemOrderFollow(String serverUrl, long orderId, long instaUserId, boolean needCheck, ResponseCallback<RedeemResponse> callback) {
        // orderId is the path segment and instaUserId is follower_id, so order 7 and user 42 give
        // .../order_follows/7/redeem?follower_id=42.
        final String url = String.format(usLocale, "%s/order_follows/%d/redeem?follower_id=%d", serverUrl, orderId, instaUserId);
        // need_check=true is added only when needCheck is set. Both forms send no body.
        final String needCheckUrl = String.format(usLocale, "%s/order_follows/%d/redeem?follower_id=%d&need_check=true", serverUrl, orderId, instaUserId);
        createPostTask(needCheck ? needCheckUrl : url, RedeemResponse.class, callback).executeWithBody(null);
    }

    public static void addFollowOrder(String serverUrl, long userId, FollowOrder order, ResponseCallback<AddOrderResponse> callback) {
        final String url = String.format(usLocale, "%s/order_follows/add", serverUrl);
        // The order is added through its string form, so the form body depends on how FollowOrder
        // renders itself; userId goes in as owner_id.
        String payload = "owner_id=" + userId + "&order=" + order;
        createPostTask(url, AddOrderResponse.class, callback).executeWithBody(payload);
    }

    // Likes
    public static void redeemOrderLike(String serverUrl, long orderId, long instaUserId, boolean needCheck, ResponseCallback<RedeemResponse> callback) {
        // Mirrors redeemOrderFollow for like orders, with liker_id in place of follower_id.
        final String url = String.format(usLocale, "%s/order_likes/%d/redeem?liker_id=%d", serverUrl, orderId, instaUserId);
        final String needCheckUrl = String.format(usLocale, "%s/order_likes/%d/redeem?liker_id=%d&need_check=true", serverUrl, orderId, instaUserId);
        createPostTask(needCheck ? needCheckUrl : url, RedeemResponse.class, callback).executeWithBody(null);
    }

    public static void addLikeOrder(String serverUrl, long userId, LikeOrder order, ResponseCallback<AddOrderResponse> callback) {
        final String url = String.format(usLocale, "%s/order_likes/add", serverUrl);
        // LikeOrder's string form supplies the order value, as in addFollowOrder.
        String payload = "owner_id=" + userId + "&order=" + order;
        createPostTask(url, AddOrderResponse.class, callback).executeWithBody(payload);
    }

    public static void createPurchase(String serverUrl, long userId, String orderId, String token, String productId, ResponseCallback<PurchaseResponse> callback) {
        final String url = String.format(usLocale, "%s/purchases/create", serverUrl);
        // Values are joined into form pairs in this order exactly as given; by Java string
        // concatenation, a null value becomes the text null.
        String payload = "user_id=" + userId + "&order_id=" + orderId + "&token=" + token + "&product_id=" + productId;
        createPostTask(url, PurchaseResponse.class, callback).executeWithBody(payload);
    }

    // CallBacks
    public interface ResponseCallback<ResponseType> {
        /**
         * Both methods are called from onPostExecute. onSuccess and onError share one try block
         * there, so if onSuccess throws an exception other than a JSONException, onError is called
         * after it with an OTHER error.
         */
        void onSuccess(ResponseType response);

        void onError(ApiError error);
    }

    /**
     * Each task is used once: the background step fills responseCode and responseBody, and
     * onPostExecute reads them to choose the success or error path.
     */
    public static final class RequestTask<ResponseType extends BaseResponse> extends AsyncTask<String, Void, String> {
        /**
         * Stays 0 if no status was read, as after an IOException before getResponseCode or a null
         * connection from an interceptor; onPostExecute uses 0 to tell these cases apart from HTTP
         * failures.
         */
        private int responseCode;
        /**
         * Holds a body only for 200, or for 406 on POST; for any other status it stays null and
         * the reply is reported as an HTTP error carrying the code.
         */
        private String responseBody;
        HttpMethod method;
        private String url;
        private Class<ResponseType> responseClass;
        private ResponseCallback<ResponseType> callback;

        private ResponseType result;

        RequestTask(final String url, final Class<ResponseType> responseClass, final ResponseCallback<ResponseType> callback, final HttpMethod method) {
            this.url = url;
            this.responseClass = responseClass;
            this.callback = callback;
            this.method = method;
        }

        private HttpsURLConnection executeGet() throws IOException {
            // The request is configured before interceptors run, so they can override its headers
            // or timeouts.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Referer", "https://backend.example/");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // 1000 * 100 ms gives 100 seconds for both the connect timeout and the read timeout.
            connection.setConnectTimeout(1000 * 100);
            connection.setReadTimeout(1000 * 100);

            connection = applyInterceptors(connection, null);
            if (connection != null) {
                connection.connect();

                responseCode = connection.getResponseCode();

                // Other status codes leave responseBody null, with only the code recorded.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    responseBody = StreamUtils.readString(connection.getInputStream());
                }
            }

            // Returned so that doInBackground can disconnect it in its finally block; it is null
            // if an interceptor returned null.
            return connection;
        }

        private HttpsURLConnection executePost(final String payload) throws IOException {
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Referer", "https://backend.example/");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(1000 * 100); // 100 sec
            connection.setReadTimeout(1000 * 100); // 100 sec
            connection.setDoInput(true);
            // Output must be enabled before connect, or getOutputStream cannot be used below.
            connection.setDoOutput(true);

            // Interceptors see the payload, but the body written below is still the original
            // payload string; only their changes to the connection carry through.
            connection = applyInterceptors(connection, payload);
            if (connection != null) {
                connection.connect();

                // A null payload, which the redeem calls pass, sends the POST with an empty body.
                if(payload!=null) {
                    OutputStream outputStream = connection.getOutputStream();
                    StreamUtils.writeString(outputStream, payload);
                }

                // getResponseCode finishes the request, so the body must be written before this
                // line.
                responseCode = connection.getResponseCode();

                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK:
                        responseBody = StreamUtils.readString(connection.getInputStream());
                        break;
                    // getInputStream throws for error statuses, so a 406 body is read from the
                    // error stream; this lets the server's JSON reach onPostExecute.
                    case HttpsURLConnection.HTTP_NOT_ACCEPTABLE:
                        // 406
                        responseBody = StreamUtils.readString(connection.getErrorStream());
                        break;
                }
            }

            return connection;
        }

        @Override
        protected String doInBackground(String... params) {
            // Declared outside the try so that finally can disconnect whichever connection was
            // opened.
            HttpsURLConnection urlConnection = null;
            try {
                Log.d("SOCIAL", "SupportServices: "+url);
                // GET ignores params; POST takes params[0] as its payload.
                switch (method) {
                    case GET:
                        urlConnection = executeGet();
                        break;

                    case POST:
                        urlConnection = executePost(params[0]);
                        break;
                }

                // Returns what the execute methods stored, which is null when no body was read.
                return responseBody;
            } catch (IOException e) {
                // An IOException returns null below, and onPostExecute reports it using whatever
                // responseCode had been reached.
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        void execute() {
            // Uses the shared thread pool instead of the serial default, so several requests can
            // run at once and their callbacks can arrive in any order.
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected void onPostExecute(String body) {
            super.onPostExecute(body);
            Log.d("SOCIAL", "SupportServices: "+body);

            // Interceptors are notified on every path, success or error, after the request has
            // finished.
            SupportServices.notifyRequestStart();

            // Any non-empty body, including a 406 body, goes to JSON parsing; a 406 body that
            // parses is delivered to onSuccess just like a 200 body.
            if (body != null && !body.isEmpty()) {
                // The fallback message for a body that is valid JSON without a message field, when
                // the response class's parse throws.
                String errorMessage = "Unknown JSON Error";
                JSONObject object = null;
                try {
                    object = new JSONObject(body);

                    // The message is read before parse, so a JSONException thrown by parse still
                    // reports the server's message.
                    if (object.has("message")) {
                        errorMessage = object.getString("message");
                    }

                    // newInstance needs an accessible no-argument constructor; if it fails, the
                    // generic catch reports an OTHER error.
                    result = responseClass.newInstance();
                    result.parse(object);

                    callback.onSuccess(result);

                } catch (JSONException e) {
                    ApiError error;

                    // object is non-null only if the body was valid JSON, so the failure came from
                    // parse and the captured message is used; otherwise the JSON parser's own
                    // message is used.
                    if (object != null) {
                        error = new ApiError(errorMessage, ApiError.ErrorType.JSON, responseCode);
                    } else {
                        error = new ApiError(e.getMessage(), ApiError.ErrorType.JSON, responseCode);
                    }


                    // The raw body is attached only to JSON errors.
                    error.setRawBody(body);

                    callback.onError(error);
                } catch (Exception e) {
                    // Any other exception, including a reflection failure, becomes an OTHER error
                    // carrying that exception's message.
                    e.printStackTrace();

                    callback.onError(new ApiError(e.getMessage(), ApiError.ErrorType.OTHER, responseCode));
                }
            } else {
                // A non-zero code with no body becomes an HTTP error whose text is the code, so a
                // 500 gives the message "500"; a 200 with an empty body ends here too.
                if (responseCode != 0) {
                    callback.onError(new ApiError(Integer.toString(responseCode), ApiError.ErrorType.HTTP, responseCode));
                } else {
                    // Zero means no status was read: an IOException happened before the response,
                    // or an interceptor returned null.
                    callback.onError(new ApiError("No response / No data", ApiError.ErrorType.OTHER, responseCode));
                }
            }
        }


        /**
         * Every POST creator starts its task here, including the redeem calls, whose null payload
         * executePost treats as no body.
         */
        void executeWithBody(String payload) {
            // payload becomes params[0] in doInBackground, and a GET task ignores it.
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payload);
        }
    }

    // Request interceptor
    public interface RequestInterceptor {
        /**
         * Runs on the background thread before connect; the returned connection replaces the one
         * given, and returning null stops the request.
         */
        HttpsURLConnection intercept(HttpsURLConnection urlConnection, String payload);

        /**
         * Called from onPostExecute after each request has finished and before its callback, not
         * when the request begins.
         */
        void onRequestStart();
    }
}

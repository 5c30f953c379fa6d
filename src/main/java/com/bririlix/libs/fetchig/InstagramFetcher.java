/*
 * Static client for a web service. Each GET or POST request reads the saved cookies and user agent
 * from default shared preferences and runs on an AsyncTask; the reply is parsed from JSON into a
 * model class and handed to a ResponseCallback. All state is static and shared, so init must run
 * first: it stores the context that preference reads go through and sets the default hashes. The
 * GraphQL query hash is refreshed from the site's HTML and script text through MainPageCallback
 * and QueryHashCallback, validated, cached by HashCacheSaver, and then used. Registered
 * interceptors may rewrite every connection, and they are notified after each completed fetch.
 */
package com.bririlix.libs.fetchig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieManager;

import com.bririlix.libs.fetchig.model.JsonParsable;
import com.bririlix.libs.fetchig.model.MediaItem;
import com.bririlix.libs.fetchig.model.MediaPage;
import com.bririlix.libs.fetchig.model.NoOpJsonParser;
import com.bririlix.libs.fetchig.model.StatusResponse;
import com.bririlix.libs.fetchig.model.UserInfo;
import com.bririlix.libs.fetchig.model.UserProfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramFetcher {
    /**
     * Formatting with a fixed locale keeps %d output in ASCII digits whatever the device locale,
     * so ids in URLs are never written with other digit sets.
     */
    private static final Locale locale = Locale.US;
    private static Runnable pendingAction;
    /**
     * Activity class to open after login, kept statically between startLogin and
     * launchNextActivity.
     */
    private static Class nextActivity;
    /**
     * Context behind every preference read and behind the login start in redirectToLogin; set by
     * init.
     */
    private static Context context;
    /**
     * Applied in insertion order to every connection and notified after each finished fetch; one
     * list shared by all tasks.
     */
    private static ArrayList<ConnectionInterceptor> interceptors = new ArrayList<>();

    /**
     * GraphQL query hash and rollout hash. They start from the constructor's defaults, are
     * replaced by cached or scraped values, and are checked by validateHashes.
     */
    static String queryHash = "";
    static String rolloutHash = "";

    /**
     * Called only from init, for its effect on the static fields; the instance itself is not kept.
     */
    private InstagramFetcher(Context context, Runnable pendingAction) {
        InstagramFetcher.context = context;
        InstagramFetcher.pendingAction = pendingAction;
        queryHash = "0a5d11877357197dfcd94d328b392cde";
        rolloutHash = "1";
    }

    /**
     * Runs a task on AsyncTask's default serial executor, unlike start and executeWithBody, which
     * use the thread pool. It is used for SSL retries and passes the same params on.
     */
    private static <ResponseType extends JsonParsable> void executeRequest(
            String url,
            Class<ResponseType> responseClass,
            ResponseCallback<ResponseType> callback,
            HttpMethod method,
            int retries,
            String... params) {
        new FetchTask<>(url, responseClass, callback, method, retries).execute(params);
    }

    /**
     * Returns an unstarted task with one SSL retry; callers start it with start().
     */
    private static <ResponseType extends JsonParsable> FetchTask createGetRequest(String url, Class<ResponseType> responseClass, ResponseCallback<ResponseType> callback) {
        return new FetchTask<>(url, responseClass, callback, HttpMethod.GET, 1);
    }

    /**
     * Also allows one retry; callers start it with executeWithBody, whose argument becomes the
     * request body.
     */
    private static <ResponseType extends JsonParsable> FetchTask createPostRequest(String url, Class<ResponseType> responseClass, ResponseCallback<ResponseType> callback) {
        return new FetchTask<>(url, responseClass, callback, HttpMethod.POST, 1);
    }

    static String getQueryHash() {
        return queryHash;
    }

    /**
     * Returns the stored value; MainPageCallback passes the scraped match, which may be "".
     */
    static String setRolloutHash(String hash) {
        rolloutHash = hash;
        return rolloutHash;
    }

    /**
     * Chains interceptors: each one receives the previous one's result, so the second sees
     * whatever connection the first returned. A null result is handed to later interceptors and,
     * if it is final, the request never connects.
     */
    private static HttpsURLConnection applyInterceptors(HttpsURLConnection initialConnection, String postData) {
        HttpsURLConnection connection = initialConnection;
        for (ConnectionInterceptor interceptor : interceptors) {
            connection = interceptor.intercept(connection, postData);
        }

        return connection;
    }

    /**
     * Hook for altering connections; postData is null for GET requests and for the body-less POSTs
     * made here.
     */
    public interface ConnectionInterceptor {
        HttpsURLConnection intercept(HttpsURLConnection initialConnection, String postData);

        /**
         * Called from onPostExecute, through notifyFetchFinished, after each fetch that wasn't
         * cancelled.
         */
        void onRequestStart();
    }

    public static void addInterceptor(ConnectionInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Helper class for executing fetch requests. Extends {@link AsyncTask}, so it runs
     * on another thread.
     */
    public static final class FetchTask<ResponseType extends JsonParsable> extends AsyncTask<String, Void, String> {
        private String url, body;
        private ResponseCallback<ResponseType> callback;
        private Class<ResponseType> responseClass;
        private ResponseType result;
        /**
         * Status of the response that was read; stays 0 if none was read, and is copied into every
         * FetchError this task creates.
         */
        private int responseCode;
        private HttpMethod method;
        private String cookies, userAgent, csrfToken;
        /**
         * Goes down by one for each SSL protocol failure; the retry task is created with the
         * decremented value.
         */
        private int retriesLeft;

        FetchTask(String url, Class<ResponseType> responseClass,
                  ResponseCallback<ResponseType> callback, HttpMethod method, int retries) {
            this.url = url;
            this.responseClass = responseClass;
            this.callback = callback;
            this.method = method;
            this.retriesLeft = retries;
        }

        /*
     * Get  method request implementation
     *
     * */

        private HttpsURLConnection openGet() throws IOException {

            // Header values come from doInBackground, which sets cookies and userAgent before this
            // runs.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", cookies);
            connection.setRequestProperty("User-Agent", userAgent);

            connection.setRequestProperty("Referer", "https://www.instagram.com/");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // Both timeouts are 100000 ms, i.e. 100 seconds.
            connection.setConnectTimeout(100000);
            connection.setReadTimeout(100000);
            connection = applyInterceptors(connection, null);
            if (connection != null) {
                connection.connect();

                responseCode = connection.getResponseCode();
                InputStream inputStream;
                // Only 200, 400 and 404 have a stream read. For 400 and 404 the error stream holds
                // the server's reply, so it can reach the callback. Any other code returns without
                // reading, leaving body null, which onPostExecute reports as an OTHER error.
                switch (responseCode) {
                    case HttpsURLConnection.HTTP_BAD_REQUEST:
                    case HttpsURLConnection.HTTP_NOT_FOUND:
                        inputStream = connection.getErrorStream();
                        break;
                    case HttpsURLConnection.HTTP_OK:
                        inputStream = connection.getInputStream();
                        break;
                    default:
                        return connection;
                }
                body = Utils.readStream(inputStream);

            }

            return connection;

        }

        /*
         *
         *
         * Post Method request implementation
         *
         * */

        private HttpsURLConnection openPost(String postData) throws IOException {

            HttpsURLConnection connection =
                    (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Cookie", cookies);
            connection.setRequestProperty("User-Agent", userAgent);

            connection.setRequestProperty("Referer", "https://www.instagram.com/");
            // The CSRF token parsed from the saved cookies and the current rollout hash are sent
            // as headers, so both must be set before a POST.
            connection.setRequestProperty("x-csrftoken", csrfToken);
            connection.setRequestProperty("x-instagram-ajax", rolloutHash);
            connection.setRequestProperty("x-requested-with", "XMLHttpRequest");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(100000);
            connection.setReadTimeout(100000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection = applyInterceptors(connection, postData);

            if (connection != null) {
                connection.connect();

                // A null postData, as followUser and likeMedia pass, writes nothing to the output
                // stream.
                if (postData != null)
                    Utils.writeStream(connection.getOutputStream(), postData);
                responseCode = connection.getResponseCode();
                // Only a 200 response body is read; every other code returns with body null.
                switch (responseCode) {
                    case HttpsURLConnection.HTTP_OK:
                        body = Utils.readStream(connection.getInputStream());
                        break;
                    default:
                        ;
                    //Return Connection again with null body
                }
            }

            return connection;
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            HttpsURLConnection connection = null;

            // Preferences are read on each run, so newly saved cookies or user agent apply to the
            // next request.
            cookies = getPref("cookies");
            // For "a=1; csrftoken=xyz; b=2" this yields "xyz"; cookies without "csrftoken=" give
            // "", and the request fails through its callback.
            csrfToken = Utils.findMatch("csrftoken=([^;]*)", cookies);
            userAgent = getPref("user_agent");
            Log.d("SOCIAL", "FetchIg: " + this.url);
            try {
                switch (method) {
                    case GET:
                        connection = openGet();
                        break;
                    case POST:
                        // params[0] supplies the body, so POST tasks must be started with
                        // executeWithBody.
                        connection = openPost(params[0]);
                }

                // body stays null when the interceptor chain returned null or the status code had
                // no stream read.
                response = body;
            } catch (SSLProtocolException e) {
                e.printStackTrace();
                // Retry the connection
                if (retriesLeft > 0) {
                    // A retry task runs the same request with one fewer retry, and this task
                    // cancels itself, so only the retry reaches the callback. With the single
                    // retry from createGetRequest, a second SSL failure finds 0 left and returns
                    // null, reported as an OTHER error.
                    executeRequest(url, responseClass, callback, method, --retriesLeft, params);
                    Log.e("SOCIAL", "FetchIg: SSLProtocolException: retries left = " + retriesLeft);
                    this.cancel(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure yields null, which onPostExecute reports as an OTHER error
                // with the last status code read.
                return null;
            } finally {
                // Runs on every path, the retry path included.
                if (connection != null)
                    connection.disconnect();
            }

            return response;
        }

        /**
         * Running on the thread pool lets several fetches proceed in parallel.
         */
        void start() {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        void executeWithBody(String postData) {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postData);
        }

        /**
         * Runs on the main thread. Non-empty text is parsed as JSON into a new responseClass
         * instance, so that class needs a no-argument constructor. Null or empty text becomes an
         * OTHER error.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (this.isCancelled())
                return;
            Log.d("SOCIAL", "FetchIgggggg: " + response);
            // Interceptors hear of every completed fetch before the callback runs, whatever the
            // outcome.
            notifyFetchFinished();
            if (response != null && !response.isEmpty()) {
                String errorMessage = "Unknown JSON Error";
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response);
                    // A CHALLENGE reply clears the session and opens the login screen; parsing
                    // still continues below.
                    if (jsonObject.has("type") && jsonObject.getString("type").equals("CHALLENGE")) {
                        errorMessage = "Challenge is encountered";
                        onChallenge();
                    }
                    // The message field matters only if parse() later throws a JSONException; it
                    // then becomes the error text.
                    if (jsonObject.has("message"))
                        errorMessage = jsonObject.getString("message");

                    result = responseClass.newInstance();
                    result.parse(jsonObject);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    // Text that isn't JSON, such as an HTML page, leaves jsonObject null and gives
                    // "No response / No data". Either way the raw text goes into the error body,
                    // which is how MainPageCallback and QueryHashCallback get page and script
                    // text.
                    FetchError fetchError;
                    if (jsonObject != null) {
                        fetchError = new FetchError(
                                errorMessage, FetchError.ErrorType.JSON, responseCode);
                        System.out.println(jsonObject.toString());
                    } else {
                        fetchError = new FetchError(
                                "No response / No data", FetchError.ErrorType.JSON, responseCode);
                    }

                    fetchError.setBody(response);
                    callback.onError(fetchError);
                } catch (Exception e) {
                    // Any other failure, including a failed newInstance or an exception thrown
                    // inside onSuccess, becomes an HTTP-type error with no body.
                    FetchError fetchError = new FetchError(e.getMessage(),
                            FetchError.ErrorType.HTTP, responseCode);
                    callback.onError(fetchError);
                }
            } else {
                FetchError fetchError = new FetchError("No response / No data",
                        FetchError.ErrorType.OTHER, responseCode);
                callback.onError(fetchError);
            }
        }

    }

    public interface ResponseCallback<ResponseType> {
        void onSuccess(ResponseType response);

        void onError(FetchError error);
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
    private static final long DAYS_BEFORE_REFRESH = 30;

    /**
     * Compares whole days by integer division. An age of 29.9 days gives 29 and counts as fresh;
     * exactly 30 days gives 30 and counts as stale.
     */
    private static boolean isHashStale(Date currentDate, Date hashLastUpdated) {
        long millis = currentDate.getTime() - hashLastUpdated.getTime();
        return (millis / MILLIS_PER_DAY) >= DAYS_BEFORE_REFRESH;
    }

    /**
     * Uses the cached hashes unless they are stale; stale hashes are fetched again and cached
     * before the query hash request is made.
     */
    public static void refreshQueryHash(ResponseCallback<UserInfo> callback) {
        // A missing timestamp reads as 0, the epoch, so the first call always refreshes.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Date lastUpdated = new Date(preferences.getLong("query_hash_last_updated_ms", 0L));
        Date now = new Date();
        if (isHashStale(now, lastUpdated)) {
            // The refresh chain runs main page, then script page, then HashCacheSaver.
            // HashCacheSaver caches the hashes and finally makes the query-hash request with this
            // callback.
            fetchQueryHashes(new HashCacheSaver(preferences, now, callback));
        } else {
            // With a fresh cache, the hashes come straight from preferences and are used as
            // stored; a missing key gives "".
            queryHash = getPref("query_hash");
            rolloutHash = getPref("rollout_hash");
            fetchQueryHash(callback);
        }
    }

    /**
     * queryHashUrl is appended to the site root as is. MainPageCallback passes "" when the hash
     * was found on the main page, so that page is fetched again.
     */
    static void fetchPageHashes(String queryHashUrl, Runnable onDone) {
        final String mainPageUrl = "https://www.instagram.com";

        createGetRequest(mainPageUrl + queryHashUrl, NoOpJsonParser.class, new QueryHashCallback(onDone)).start();
    }

    static void checkHashes() {
        validateHashes();
    }

    private static void fetchQueryHashes(Runnable onDone) {
        final String mainPageUrl = "https://www.instagram.com";
        // The main page is HTML, so the JSON step fails and its text reaches
        // MainPageCallback.onError.
        createGetRequest(mainPageUrl, NoOpJsonParser.class, new MainPageCallback(onDone)).start();
    }


    public static void fetchPost(String shortcode, ResponseCallback<MediaItem> callback) {
        // The shortcode fills the post path segment, and the reply is parsed as a MediaItem.
        String url = String.format(locale, "https://www.instagram.com/p/%s/?__a=1", shortcode);
        InstagramFetcher.createGetRequest(url, MediaItem.class, callback).start();
    }

    public static void fetchUserDetails(String username, ResponseCallback<UserProfile> callback) {
        String url = String.format(locale, "https://www.instagram.com/%s/?__a=1", username);
        System.out.println("Fetchig: getUserDetails: " + url);
        createGetRequest(url, UserProfile.class, callback).start();
    }

    /**
     * Uses whatever queryHash holds at call time, so any refresh must finish first; the reply is
     * parsed as UserInfo.
     */
    static void fetchQueryHash(ResponseCallback<UserInfo> callback) {
        System.out.println("GGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGGG");
        String url = String.format(
                locale,
                "https://www.instagram.com/graphql/query/?query_hash=%s",
                queryHash
        );
        createGetRequest(url, UserInfo.class, callback).start();
    }

    public static void fetchMediaPage(int amount,
                                          String cursor,
                                          ResponseCallback<MediaPage> callback) {
        // The stored user id defaults to 0 when none is saved.
        long userId = PreferenceManager.getDefaultSharedPreferences(context).getLong("user_id", 0);

        // Quoting makes the cursor a JSON string, while a null cursor is formatted by %s as the
        // bare word null. For userId 42, amount 12 and no cursor, the variables read
        // {"id":42,"first":12,"after":null}; with cursor abc, the last part is "after":"abc".
        if (cursor != null)
            cursor = "\"" + cursor + "\"";

        String url = String.format(
                locale,
                "https://www.instagram.com/graphql/query/?"
                        + "query_id=17888483320059182"
                        + "&variables={\"id\":%d,\"first\":%d,\"after\":%s}",
                userId,
                amount,
                cursor
        );

        createGetRequest(url, MediaPage.class, callback).start();
    }


    /**
     * POST with no body to the follow path for the given numeric id; the reply is parsed as a
     * StatusResponse.
     */
    public static void followUser(long userId, ResponseCallback<StatusResponse> callback) {
        String url = String.format(
                locale,
                "https://www.instagram.com/web/friendships/%d/follow/",
                userId
        );

        createPostRequest(url, StatusResponse.class, callback).executeWithBody(null);
    }

    /**
     * Same pattern as followUser, with the media id in the like path.
     */
    public static void likeMedia(long mediaId, ResponseCallback<StatusResponse> callback) {
        String url = String.format(
                locale,
                "https://www.instagram.com/web/likes/%d/like/",
                mediaId
        );

        createPostRequest(url, StatusResponse.class, callback).executeWithBody(null);
    }

    /**
     * Must run before any fetch or preference read, since those go through the stored context.
     * Calling it again replaces the context and resets both hashes to the defaults.
     */
    public static synchronized void init(Context context, Runnable onSuccess) {
        new InstagramFetcher(context, onSuccess);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Checks if instagram credentials are present.
     *
     * @return {@code true} if cookies and user agent are present, {@code false} otherwise
     */
    public static boolean hasCredentials() {
        String cookie = getPref("cookies");
        String ua = getPref("user_agent");

        // Missing keys read as "", so this is false until both values are saved, and again after
        // clearSession.
        return !cookie.isEmpty() && !ua.isEmpty();
    }

    /**
     * The target class stays in a static field until launchNextActivity runs.
     */
    public static void startLogin(Activity sendingActivity, Class nextActivity) {
        InstagramFetcher.nextActivity = nextActivity;
        sendingActivity.startActivity(
                new Intent(sendingActivity.getApplicationContext(), LoginActivity.class)
        );
    }

    public static void launchNextActivity(AppCompatActivity loginActivity) {
        // WebView cookies are cleared on every call, even when no next activity was set.
        clearCookies();
        if (nextActivity == null)
            return;
        ComponentName componentName = new ComponentName(loginActivity, nextActivity);
        loginActivity.startActivity(new Intent().setComponent(componentName));
    }

    /**
     * Every read uses the default preferences of the stored context and returns "" for a missing
     * key.
     */
    private static String getPref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    private static void clearCookies() {
        // Before API 21 the synchronous removeAllCookie is used; from API 21 on, removeAllCookies
        // runs asynchronously with no completion callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookie();
        } else {
            CookieManager.getInstance().removeAllCookies(null);
        }
    }

    /**
     * Called from onPostExecute when a reply has type CHALLENGE.
     */
    static void onChallenge() {
        redirectToLogin();
    }

    private static void redirectToLogin() {
        // Clears state before starting login. getContext() is not an Activity, so the login
        // starts in a new task.
        clearSession();
        getContext().startActivity(new Intent(getContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    static void notifyFetchFinished() {
        notifyInterceptors();
    }

    /**
     * Iterates in insertion order, the same order as applyInterceptors.
     */
    private static void notifyInterceptors() {
        for (ConnectionInterceptor interceptor : interceptors)
            interceptor.onRequestStart();
    }

    /**
     * Removes WebView cookies and every key in the default preferences, including saved cookies,
     * user agent, user id and cached hashes. Afterwards hasCredentials returns false, and the next
     * refreshQueryHash starts a refresh.
     */
    public static void clearSession() {
        clearCookies();
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    private static void validateHashes() {
        // The query hash must be exactly 32 lowercase hex digits and the rollout hash exactly 12;
        // anything else, "" included, falls back to the defaults. An uppercase or 31-digit value,
        // for example, is replaced.
        if (!queryHash.matches("^[0-9a-f]{32}$")) {
            queryHash = "0a5d11877357197dfcd94d328b392cde";
            Log.d("SOCIAL", "using default query_hash = " + queryHash);
        }
        if (!rolloutHash.matches("^[0-9a-f]{12}$")) {
            rolloutHash = "1";
            Log.d("SOCIAL", "using default rollout_hash = " + rolloutHash);
        }
    }

    /**
     * FetchTask only sends GET and POST. Other values pass the switch in doInBackground without a
     * request, leaving the response null and giving an OTHER error.
     */
    enum HttpMethod {GET, POST, PUT, DELETE, HEAD}
}

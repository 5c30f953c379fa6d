package com.bririlix.huetka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sign-in form: posts the user name and password to Instagram's web login and stores the session
 * as LoginWebViewClient does. A second factor asks for the code; a checkpoint goes on in
 * LoginActivity's WebView.
 */
public class NativeLoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOGIN_URL = "https://www.instagram.com/accounts/login/";
    // Sent with the sign-in and stored as user_agent for every later request.
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36";

    private EditText userField;
    private TextInputEditText passwordField;
    private CheckBox termsCheckBox;
    private Button submitButton;
    // Cookies the sign-in has received so far, by name.
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private String userName;
    private String twoFactorId;
    // Extras that startActivity adds to LoginActivity's intent for a checkpoint.
    private Intent challenge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setAppLocale(getApplicationContext(), getResources());
        setContentView(R.layout.activity_native_login);

        userField = findViewById(R.id.login_user);
        passwordField = findViewById(R.id.login_password);
        termsCheckBox = findViewById(R.id.login_terms);
        submitButton = findViewById(R.id.login_submit);
        submitButton.setEnabled(termsCheckBox.isChecked());
        termsCheckBox.setOnCheckedChangeListener(new SubmitButtonEnabler(this, submitButton));
        submitButton.setOnClickListener(new LoginClickListener(this, termsCheckBox, userField, passwordField));
        findViewById(R.id.login_other).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DefaultApplication.setCurrentActivity(this);
    }

    /**
     * Opens the list of other ways to sign in; SignInOptionClickListener handles the choice.
     */
    @Override
    public void onClick(View view) {
        Dialog dialog = new Dialog(this);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.login_options)));
        list.setOnItemClickListener(new SignInOptionClickListener(this, dialog));
        dialog.setContentView(list);
        dialog.show();
    }

    void startLogin(String user, String password) {
        userName = user;
        cookies.clear();
        new SignInTask("", "username=" + encode(user) + "&password=" + encode(password)).execute();
    }

    void disableForm() {
        setFormEnabled(false);
    }

    void showAgreementNotChecked() {
        Toast.makeText(this, R.string.login_agree_terms, Toast.LENGTH_LONG).show();
    }

    private void setFormEnabled(boolean enabled) {
        userField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        termsCheckBox.setEnabled(enabled);
        submitButton.setEnabled(enabled && termsCheckBox.isChecked());
    }

    private void fail(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        setFormEnabled(true);
    }

    private void onAnswer(JSONObject answer) {
        if (answer == null) {
            fail(R.string.msg_no_connection);
        } else if (answer.optBoolean("authenticated")) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putString("cookies", cookieHeader())
                    .putString("user_agent", USER_AGENT)
                    .apply();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (answer.optBoolean("two_factor_required")) {
            twoFactorId = answer.optJSONObject("two_factor_info").optString("two_factor_identifier");
            askCode();
        } else if (answer.has("checkpoint_url")) {
            challenge = new Intent()
                    .putExtra("challenge_url", "https://www.instagram.com" + answer.optString("checkpoint_url"))
                    .putExtra("challenge_cookies", cookies.get("csrftoken") + " " + cookies.get("mid") + " " + cookies.get("rur"));
            // Sets MainActivity to follow and starts LoginActivity through startActivity below.
            InstagramFetcher.startLogin(this, MainActivity.class);
            finish();
        } else fail(R.string.login_failed);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(challenge == null ? intent : intent.putExtras(challenge));
    }

    private void askCode() {
        EditText codeField = new EditText(this);
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this)
                .setTitle(R.string.login_code_title)
                .setView(codeField)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new SubmitClickListener(this, codeField))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setFormEnabled(true);
                    }
                })
                .show();
    }

    private String cookieHeader() {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            header.append(header.length() > 0 ? "; " : "").append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends one request with the cookies so far (a POST when form is not null), keeps the cookies
     * the answer sets and returns its body, also on an error code.
     */
    private String request(String url, String form) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Referer", LOGIN_URL);
        connection.setRequestProperty("Cookie", cookieHeader());
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("x-csrftoken", cookies.get("csrftoken"));
            connection.setRequestProperty("x-requested-with", "XMLHttpRequest");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            Utils.writeStream(connection.getOutputStream(), form);
        }
        int code = connection.getResponseCode();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String setCookie : header.getValue()) {
                    String pair = setCookie.split(";")[0];
                    int eq = pair.indexOf('=');
                    if (eq > 0) cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
                }
            }
        }
        return Utils.readStream(code < 400 ? connection.getInputStream() : connection.getErrorStream());
    }

    /**
     * Posts a sign-in form to LOGIN_URL + "ajax/" + path, first fetching the login page for its
     * cookies when there are none yet. The answer is null after a network error.
     */
    class SignInTask extends AsyncTask<Void, Void, JSONObject> {
        private final String path;
        private final String form;

        SignInTask(String path, String form) {
            this.path = path;
            this.form = form;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                if (!cookies.containsKey("csrftoken")) request(LOGIN_URL, null);
                return new JSONObject(request(LOGIN_URL + "ajax/" + path, form));
            } catch (IOException e) {
                return null;
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        @Override
        protected void onPostExecute(JSONObject answer) {
            onAnswer(answer);
        }
    }

    class TwoFactorTask extends SignInTask {
        TwoFactorTask(String code) {
            super("two_factor/", "username=" + encode(userName) + "&verificationCode=" + encode(code)
                    + "&identifier=" + encode(twoFactorId));
        }
    }
}

/*
 * Checks a login and password against a remote endpoint and, on success, stores them and moves on
 * to the home screen. A click on the login button shows progress dialog 3 and starts a worker
 * thread that posts the credentials as HTTP headers. The worker stores the body in the shared
 * response field and sends the result, login and password to the handler in a Message. On the main
 * thread the handler closes dialog 3 and then opens dialog 1 on success or dialog 2 on failure.
 * All four dialogs are built by onCreateDialog, keyed by number.
 */
package pl.cyvorio.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.tracking.ViewHelper;

public class LoginFormActivity extends AppCompatActivity {
    final static String TAG = LoginFormActivity.class.getSimpleName();

    /**
     * Set to this activity in onCreate; the anonymous listeners, the worker thread and the handler
     * use it for intents and preferences.
     */
    public Context context;
    /**
     * Written by the worker thread and reset to "" at the start of each request, so a failed
     * request leaves it empty rather than stale.
     */
    String response = "";
    String checkLoginUrl = "https://www.trailapp.example/seam/resource/restv1/users/checklogin";
    /**
     * Assigned in onCreate; dialog 2's retry callback resets this button's label.
     */
    CardViewButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_login_form_md);
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.get returns Object, hence the cast; null means the key is absent, and then
            // the default title and label stay.
            Boolean pairWithFacebook = (Boolean) extras.get("pairWithFacebook");
            if (pairWithFacebook != null && pairWithFacebook) {
                TextView textView = (TextView) findViewById(R.id.login_form_title);
                textView.setText("Powiąż konto z Facebookiem");

                // This local shadows the field but finds the same view as the later field
                // assignment, so the changed label persists.
                CardViewButton loginButton = (CardViewButton) findViewById(R.id.button_login);
                ViewHelper.addCardViewTouchListener(loginButton);
                loginButton.setLabel("Powiąż");
            }
        }

        loginButton = (CardViewButton) findViewById(R.id.button_login);
        ViewHelper.addCardViewTouchListener(loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {

                // Without a connection no request or progress dialog is started, only dialog 4.
                if (ServerClient.isNetworkAvailable(context)) {
                    // The label is put back only by dialog 2's retry button; on success the
                    // activity is finished instead.
                    loginButton.setLabel("trwa przetwarzanie");
                    showDialog(3);
                    new Thread(new Runnable() {
                        public void run() {
                            // Cleared so that a failure on this attempt cannot reuse the body of
                            // an earlier one.
                            response = "";
                            TextInputEditText loginField = (TextInputEditText) findViewById(R.id.login_login);
                            final String login = loginField.getText().toString();
                            TextInputEditText passwordField = (TextInputEditText) findViewById(R.id.login_password);
                            final String password = passwordField.getText().toString();
                            String facebookId = null;
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            // The key may be absent, in which case facebookId stays null and is
                            // passed to the header as is.
                            facebookId = sharedPreferences.getString("preferences_facebookId_tmp", null);

                            try {
                                org.apache.http.params.BasicHttpParams httpParams = new org.apache.http.params.BasicHttpParams();
                                // Both the connect and the socket read timeout are 60 * 1000 =
                                // 60000 ms.
                                org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 60*1000);
                                org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams,  60*1000);
                                final org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient(httpParams);

                                final org.apache.http.client.methods.HttpPost httpRequest = new org.apache.http.client.methods.HttpPost(checkLoginUrl);
                                // Login, password, Facebook id, device model and app version all
                                // travel as headers; the body is empty.
                                httpRequest.addHeader("Content-type", "text/plain");
                                httpRequest.addHeader("login", login);
                                httpRequest.addHeader("password", password);
                                httpRequest.addHeader("facebookId", facebookId);
                                try {
                                    httpRequest.addHeader("phone", android.os.Build.MODEL);
                                    // If the package lookup fails, only this version header is
                                    // skipped; the phone header was already added.
                                    httpRequest.addHeader("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    httpRequest.setEntity(new org.apache.http.entity.StringEntity(""));
                                } catch (final UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // BasicResponseHandler returns the body as a string for status
                                // codes below 300 and throws an IOException subclass otherwise,
                                // which the catch below absorbs, leaving response empty.
                                org.apache.http.impl.client.BasicResponseHandler responseHandler = new org.apache.http.impl.client.BasicResponseHandler();

                                try {
                                    response = httpClient.execute(httpRequest, responseHandler);
                                } catch (org.apache.http.client.ClientProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // A new client is built for every click, so its connections are
                                // released here each time.
                                httpClient.getConnectionManager().shutdown();

                                // Sent even after a failed request, with an empty result, so the
                                // handler still closes dialog 3 and shows dialog 2.
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("result", response);
                                bundle.putString("login", login);
                                bundle.putString("password", password);
                                msg.setData(bundle);
                                // The handler was created on the main thread during field
                                // initialisation, so handleMessage runs on the UI thread.
                                handler.sendMessage(msg);
                                Log.i(TAG, response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    showDialog(4);
                }
            }
        });

        // A new local reusing the name loginButton; it holds the back button and leaves the field
        // untouched.
        CardViewButton loginButton = (CardViewButton) findViewById(R.id.button_login_back);
        ViewHelper.addCardViewTouchListener(loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
                // Back returns to LoginRegisterActivity and finishes this one, so it is not left
                // on the back stack.
                Intent intent = new Intent(context, LoginRegisterActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    // Receives the login result posted by the background request thread.
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            // These keys must match the ones the worker thread puts into the bundle.
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            String login = bundle.getString("login");
            String password = bundle.getString("password");
            try {
                // dismissDialog throws if dialog 3 was never shown through showDialog, hence the
                // catch.
                dismissDialog(3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the body LOGIN_OK, in any letter case, counts as success; an empty or other
            // body, for example "LOGIN_FAILED", leads to dialog 2.
            if (result.equalsIgnoreCase("LOGIN_OK")) {
                // The credentials are saved only after the server accepts them, using the copies
                // carried in the message, not the fields.
                AppPreferences.setLogin(context, login);
                AppPreferences.setPassword(context, password);
                showDialog(1);
            } else {
                showDialog(2);
                Log.i(TAG, "invalid login or password");
            }
        }
    };

    @Override
    protected void onStart() {
        AppLogger.debug(TAG, "onStart");
        // The start is reported before super.onStart and the stop after super.onStop, so reporting
        // sits inside the visible span.
        AnalyticsTracker.getInstance(this).reportStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLogger.debug(TAG, "onStop");
        super.onStop();
        AnalyticsTracker.getInstance(this).reportStop(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id outside 1 to 4 falls through the switch and returns null.
        MaterialDialog dialog = null;
        switch (id) {
            case 1:
                // Each builder calls show() itself, and the returned dialog is also handed back to
                // the activity for that id.
                dialog = new MaterialDialog.Builder(this)
                        .title("Logowanie pomyślne")
                        .content("Od teraz możesz eksportować nagrane aktywności do www.trailapp.example")
                        .positiveText("Dalej")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Success leads to HomeActivity and closes the login form.
                                Intent intent = new Intent(context, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .show();
                break;
            case 2:
                dialog = new MaterialDialog.Builder(this)
                        .content("Nieprawidłowy login lub hasło")
                        .positiveText("Jeszcze raz")
                        .negativeText("Anuluj")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Retry only restores the button label; the typed login and
                                // password stay in their fields.
                                loginButton.setLabel("zaloguj się");
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Cancel also goes to HomeActivity, not back to
                                // LoginRegisterActivity.
                                Intent intent = new Intent(context, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .show();

                break;
            case 3:
                // It has no buttons, so it closes only through dismissDialog(3) in the handler.
                dialog = new MaterialDialog.Builder(this)
                        .content("Trwa przetwarzanie")
                        .show();

                break;
            case 4:

                dialog = new MaterialDialog.Builder(this)
                        .title("Brak połączenia")
                        .content("Nie masz aktywnego połączenia internetowego")
                        .positiveText("Zamknij")
                        .callback(new MaterialDialog.ButtonCallback() {
                            // The empty callback means the button only closes the dialog, leaving
                            // the user on the form.
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                            }
                        })
                        .show();

                break;
        }
        return dialog;
    }
}

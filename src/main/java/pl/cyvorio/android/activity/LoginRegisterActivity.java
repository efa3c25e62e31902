/*
 * Runs the app's welcome screen, which offers login, registration, Facebook sign-in or skipping
 * ahead. When the activity is started with any extras, it shows a blank layout and, on request,
 * starts Facebook sign-in at once. Facebook sign-in follows one path. The login button fetches the
 * user, and loginWithFacebook stores the token and asks the server on a worker thread. A LOGIN_OK
 * answer opens the track or home screen. Any other answer posts message 2 to messageHandler, which
 * shows dialog 2 on the UI thread. The trackId set in onCreate decides the destination, and
 * onActivityResult must forward results to uiLifecycleHelper for the session to open.
 */
package pl.cyvorio.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ViewHelper;

public class LoginRegisterActivity extends AppCompatActivity {

    /**
     * Both hold this activity and are set at the start of onCreate. Anonymous listeners and the
     * worker thread use them as the Context for intents, preferences and dialogs, and activity as
     * the owner of permission requests.
     */
    Context context;
    Activity activity;

    /**
     * Stays null unless the activity was started with extras. After a LOGIN_OK answer,
     * loginWithFacebook reads it to choose between TrackDetailsActivity and HomeActivity.
     */
    private Long trackId = null;

    LoginButton facebookLoginButton;
    GraphUser facebookUser;
    /**
     * Created in onCreate with sessionStatusCallback. It receives the Facebook results that
     * onActivityResult forwards.
     */
    private UiLifecycleHelper uiLifecycleHelper;

    private Session.StatusCallback sessionStatusCallback = new Session.StatusCallback() {
        public final void call(Session session, SessionState sessionState, Exception exception) {
            System.out.println("onSessionStateChange: " + sessionState);
            // Passes null, so only the session's opening runs the permission request; later
            // changes, such as the one that request brings, ask for nothing again. The server
            // check happens only once user info arrives through the login button callback.
            if (sessionState == SessionState.OPENED) {
                loginWithFacebook(null);
            }
        }
    };

    private FacebookDialog.Callback facebookDialogCallback = new FacebookDialog.Callback() {
        public final void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            AppLogger.debug("HelloFacebook", String.format("Error: %s", error.toString()));
        }
        public final void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            AppLogger.debug("HelloFacebook", "Success!");
        }
    };

    /**
     * Built while the activity is constructed on the UI thread, so it is bound to the main looper.
     * That lets the worker thread in loginWithFacebook post message 2 and have dialog 2 shown on
     * the UI thread. Only values 1 and 2 become dialogs, each with the same id.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    showDialog(1);
                    break;
                case 2:
                    showDialog(2);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Session.StatusCallback permissionsCallback = new Session.StatusCallback() {
        public final void call(Session session, SessionState sessionState, Exception exception) {
            if ((exception == null) && (session.isOpened())) {
                if (session.getPermissions().contains("publish_actions")) {
                }
            }
        }
    };

    /**
     * Asks an open active session for publish_actions with friends as the default audience,
     * reporting to permissionsCallback. With no open session a click does nothing.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public final void onClick(DialogInterface dialog, int which) {
            Session activeSession = Session.getActiveSession();
            if ((activeSession != null) && (activeSession.isOpened())) {
                activeSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, "publish_actions").setDefaultAudience(SessionDefaultAudience.FRIENDS).setCallback(permissionsCallback));
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.Theme_AppCompat_NoActionBar);

        context = this;
        activity = this;

        // Set up before any Facebook login below starts, so session changes reach
        // sessionStatusCallback.
        uiLifecycleHelper = new UiLifecycleHelper(this, sessionStatusCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);

        try {
            // Lifts all thread checks on the UI thread; the server check of loginWithFacebook runs
            // on its own thread. A failure here is only printed.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any extras at all choose the Facebook-only blank screen. Only with no extras is the full
        // welcome screen built.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            setContentView(R.layout.welcome_login_register_blank_for_facebook);

            // getBoolean and getLong return primitives, false and 0 when a key is missing, so
            // neither boxed value is ever null. For example, extras holding only showFacebookLogin
            // give trackId 0, and a later LOGIN_OK still goes to TrackDetailsActivity.
            Boolean showFacebookLogin = extras.getBoolean("showFacebookLogin");
            trackId = extras.getLong("trackId");
            AppLogger.debug("LoginRegisterActivity", "showFacebookLogin: " + showFacebookLogin);
            if (showFacebookLogin != null) {
                if (showFacebookLogin.booleanValue()) {
                    // The stored token has expired: sign in to Facebook again, in a new session,
                    // the way the welcome screen's button does.
                    Session.setActiveSession(null);
                    // Built in code rather than taken from the layout. performClick starts its
                    // login as if tapped, and once user info is fetched the callback hands the
                    // user to loginWithFacebook.
                    facebookLoginButton = new LoginButton(this);
                    facebookLoginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
                        public final void onUserInfoFetched(GraphUser user) {
                            facebookUser = user;
                            loginWithFacebook(facebookUser);
                        }
                    });
                    facebookLoginButton.performClick();
                }
            }

        } else {

            setContentView(R.layout.welcome_md);

            // Writes showLoginDialog as false into this activity's own private preferences, not
            // the default shared preferences that loginWithFacebook uses.
            getPreferences(Context.MODE_PRIVATE).edit().putBoolean("showLoginDialog", false).commit();

            // Login and register each log an analytics event, open their form and finish this
            // screen, so going back does not return here.
            final CardViewButton loginButton = (CardViewButton) findViewById(R.id.button_login);
            ViewHelper.addCardViewTouchListener(loginButton);
            loginButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    AnalyticsTracker.getInstance(context).sendEvent("pl.cyvorio.android.LoginRegisterActivity", "Login", null);
                    Intent intent = new Intent(context, LoginFormActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            final CardViewButton registerButton = (CardViewButton) findViewById(R.id.button_register);
            ViewHelper.addCardViewTouchListener(registerButton);
            registerButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    AnalyticsTracker.getInstance(context).sendEvent("pl.cyvorio.android.LoginRegisterActivity", "Register", null);
                    Intent intent = new Intent(context, RegisterFormActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            // Only the user info callback is set here; the login itself starts when the user taps
            // this button from the layout.
            facebookLoginButton = (LoginButton) findViewById(R.id.button_facebook_login);

            facebookLoginButton
                    .setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
                        public final void onUserInfoFetched(GraphUser user) {
                            facebookUser = user;
                            System.out.println("fb user: " + user);
                            loginWithFacebook(facebookUser);
                        }
                    });

            final CardViewButton skipButton = (CardViewButton) findViewById(R.id.button_skip);
            ViewHelper.addCardViewTouchListener(skipButton);
            // Skip hides every choice and shows the loading view before opening HomeActivity and
            // finishing, so no choice stays visible to tap again while the next screen starts.
            skipButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading);
                    loadingLayout.setVisibility(View.VISIBLE);
                    final TextView or = (TextView) findViewById(R.id.or);
                    or.setVisibility(View.GONE);
                    skipButton.setLabel("trwa ładowanie...");
                    skipButton.setVisibility(View.GONE);
                    facebookLoginButton.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);
                    registerButton.setVisibility(View.GONE);
                    AnalyticsTracker.getInstance(context).sendEvent("pl.cyvorio.android.LoginRegisterActivity", "Skip", null);
                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        }

	}

    /**
     * Called with null from sessionStatusCallback when the session opens, and with the fetched
     * user from a login button callback. With an open session it requests publish_actions for
     * everyone and refreshes the permission list. Only a non-null user goes further. Its id and
     * the session's token and expiry, in epoch milliseconds, are committed to default shared
     * preferences, and a non-null id then starts the server check. Any exception on the calling
     * thread is printed and dropped.
     */
    private void loginWithFacebook(GraphUser user) {
        try {
            Session activeSession = Session.getActiveSession();
            if ((activeSession != null) && (activeSession.isOpened())) {
                AppLogger.debug("LoginRegisterActivity", "session: " + activeSession);
                AppLogger.debug("LoginRegisterActivity", "session: <access token hidden>");
                AppLogger.debug("LoginRegisterActivity", "session: " + activeSession.getExpirationDate());
                AppLogger.debug("LoginRegisterActivity", "session.getPermissions(): " + activeSession.getPermissions());
                try {
                    activeSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, "publish_actions").setDefaultAudience(SessionDefaultAudience.EVERYONE).setCallback(permissionsCallback));
                    activeSession.refreshPermissions();
                    System.out.println("session.getPermissions() after: " + activeSession.getPermissions());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (user != null) {
                messageHandler.sendEmptyMessage(3);
                AppLogger.debug("LoginRegisterActivity", "user: " + user.getName() + ", username: " + user.getUsername());
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // Stored under a temporary key first; the lasting preferences_facebookId is
                // written only after the server answers LOGIN_OK.
                editor.putString("preferences_facebookId_tmp", user.getId());
                editor.putString("preferences_facebook_access_token", activeSession.getAccessToken());
                editor.putLong("preferences_facebook_access_token_expires", activeSession.getExpirationDate().getTime());
                editor.commit();
                if (user.getId() != null) {
                    // The server check runs on its own thread, so the screen does not freeze
                    // while it waits; its answer opens the next screen or posts message 2.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                BasicHttpParams httpParams = new BasicHttpParams();
                                // Connecting and each read wait at most 60000 ms, that is 60
                                // seconds, before an exception ends the request.
                                HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
                                HttpConnectionParams.setSoTimeout(httpParams, 60000);

                                org.apache.http.client.HttpClient httpclient = new DefaultHttpClient(httpParams);

                                org.apache.http.client.methods.HttpPost httpRequest = new org.apache.http.client.methods.HttpPost("https://www.trasy.example/seam/resource/restv1/users/checkfacebooklogin");

                                // All data travels in headers and the body is an empty string. The
                                // expiry header uses the device's locale date format, while the
                                // preferences above hold it in milliseconds.
                                httpRequest.addHeader("Content-type", "text/plain");
                                httpRequest.addHeader("facebookId", user.getId());
                                httpRequest.addHeader("facebookUserName", user.getName());
                                httpRequest.addHeader("facebook_access_token", activeSession.getAccessToken());
                                httpRequest.addHeader("facebook_access_token_expires", activeSession.getExpirationDate().toLocaleString());
                                httpRequest.addHeader("phone", Build.MODEL);
                                try {
                                    httpRequest.setEntity(new org.apache.http.entity.StringEntity(""));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // Stays empty if the request fails, because BasicResponseHandler
                                // throws for any status of 300 or above and I/O errors are caught.
                                // For example, a 500 reply or a timeout leaves result empty and
                                // leads to message 2.
                                String result = "";

                                //execute request
                                org.apache.http.impl.client.BasicResponseHandler responseHandler = new org.apache.http.impl.client.BasicResponseHandler();
                                try {
                                    result = httpclient.execute(httpRequest, responseHandler);
                                    System.out.println("result: " + result);
                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Runs after both success and the caught failures above, so the
                                // client's connections are closed either way.
                                httpclient.getConnectionManager().shutdown();

                                // Case is ignored, so login_ok also counts as success. Any other
                                // text, including an empty one, posts message 2 for dialog 2.
                                if (result.equalsIgnoreCase("LOGIN_OK")) {
                                    // The confirmed id is written with the same editor as the
                                    // token values, while the user name goes through
                                    // AppPreferences.
                                    editor.putString("preferences_facebookId", user.getId());
                                    AppPreferences.setFacebookUserName(context, user.getName());
                                    editor.commit();
                                    if (trackId != null) {
                                        AppLogger.debug("LoginRegisterActivity", "authentication from facebook successful -> redirecting to TrackDetailsActivity");
                                        // With a trackId, the track screen opens with
                                        // shareOnFacebook set to true.
                                        Intent intent = new Intent(context, TrackDetailsActivity.class);
                                        intent.putExtra("trackId", trackId);
                                        intent.putExtra("shareOnFacebook", true);
                                        context.startActivity(intent);
                                        finish();
                                    } else {
                                        AppLogger.debug("LoginRegisterActivity", "login from facebook successful -> redirecting to MainActivity");
                                        // Dialog 3 is shown through runOnUiThread because this
                                        // code runs on the worker thread.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                showDialog(3);
                                            }
                                        });
                                        Intent intent = new Intent(context, HomeActivity.class);
                                        context.startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Log.i("LoginRegisterActivity", "invalid login or password");
                                    messageHandler.sendEmptyMessage(2);
                                }
                                Log.i("LoginRegisterActivity", result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        AppLogger.debug("LoginRegisterActivity", "onStart");
        // reportStart here pairs with reportStop in onStop.
        AnalyticsTracker.getInstance(this).reportStart(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.debug("LoginRegisterActivity", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the helper lets the Facebook session finish opening after its
        // login screen returns, which then fires sessionStatusCallback.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        AppLogger.debug("LoginRegisterActivity", "onStop");
        super.onStop();
        AnalyticsTracker.getInstance(this).reportStop(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        MaterialDialog dialog;
        switch(id) {
            case 1:
                dialog = new MaterialDialog.Builder(context)
                        .title("Logowanie przebiegło pomyślnie")
                        .limitIconToDefaultSize()
                        .positiveText("Tak")
                        .negativeText("Nie")
                        .callback(new MaterialDialog.ButtonCallback() {
                            public final void onPositive(MaterialDialog dialog) {
                            }
                            public final void onNegative(MaterialDialog dialog) {
                            }
                        })
                        .show();
                break;
            case 2:
                // Reached through message 2 whenever the server answer is not LOGIN_OK, including
                // when the request failed.
                dialog = new MaterialDialog.Builder(context)
                        .content("Brak profilu w www.trasy.example lub nie został on powiązany z Facebookiem. Co chcesz zrobić?")
                        .limitIconToDefaultSize()
                        .positiveText("Załóż nowe konto")
                        .neutralText("Powiąż konto z FB")
                        .negativeText("Anuluj")
                        .callback(new MaterialDialog.ButtonCallback() {
                            // onPositive opens registration, onNegative returns home, and onNeutral opens the login
                            // form with pairWithFacebook set. onNeutral logs the same event name as onPositive.
                            public final void onPositive(MaterialDialog dialog) {
                                AnalyticsTracker.getInstance(context).sendEvent("pl.cyvorio.android.LoginRegisterActivity", "Create new account for Facebook user", null);
                                Intent intent = new Intent(context, RegisterFormActivity.class);
                                context.startActivity(intent);
                            }
                            public final void onNegative(MaterialDialog dialog) {
                                AnalyticsTracker.getInstance(context).sendEvent("pl.cyvorio.android.LoginRegisterActivity", "Dont create new account for Facebook user", null);
                                Intent intent = new Intent(context, HomeActivity.class);
                                startActivity(intent);
                            }
                            public final void onNeutral(MaterialDialog dialog) {
                                AnalyticsTracker.getInstance(context).sendEvent("pl.cyvorio.android.LoginRegisterActivity", "Create new account for Facebook user", null);
                                Intent intent = new Intent(context, LoginFormActivity.class);
                                intent.putExtra("pairWithFacebook", true);
                                context.startActivity(intent);
                            }
                        })
                        .show();
                break;
            case 3:
                // Passes this instead of context; both refer to the same activity.
                dialog = new MaterialDialog.Builder(this)
                        .content("Trwa przetwarzanie")
                        .show();
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

}

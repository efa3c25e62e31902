/*
 * Registration screen. When a network is available, the register button shows progress dialog 6
 * and starts a worker thread. The thread reads the form fields and a stored Facebook id, POSTs
 * them as JSON to registerUrl, and sends the reply body, login and first password to the handler
 * in a Message. The handler runs on the main thread: it closes the progress dialog, maps the reply
 * token to dialog ids 1–5 and, on REGISTER_OK, saves the login and password in AppPreferences.
 * onCreateDialog builds each dialog by id; retry buttons restore the register label, while success
 * and cancel open HomeActivity.
 */
package pl.cyvorio.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.tracking.ViewHelper;
import pl.cyvorio.android.webservice.model.WsUser;

public class RegisterFormActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; the listeners, the worker thread, the handler and the
     * dialog callbacks use it for preferences and intents.
     */
    Context context;
    final static String TAG = RegisterFormActivity.class.getSimpleName();
    CardViewButton registerButton;
    TextView restResponseView;
    /**
     * Each registration attempt sends its JSON body as a POST to this address.
     */
    String registerUrl = "https://www.trails.example/seam/resource/restv1/users/register";
    /**
     * The worker thread writes this and the handler reads it. Each attempt resets it to "", so a
     * request that throws sends "" and the handler shows dialog 4.
     */
    String response = "";

    // obsluga wyniku rejestracji
    Handler handler = new Handler() {

        // A Handler built with no arguments uses the looper of the thread that creates it. This
        // field is initialised while the activity is constructed on the main thread, so this
        // method can show dialogs even though the worker thread sent the message.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result   = bundle.getString("result");
            String login = bundle.getString("login");
            String password = bundle.getString("password");
            // The click showed dialog 6 before starting the thread, so it exists here and is
            // closed first, whatever the outcome.
            dismissDialog(6);
            // The reply body is compared to fixed tokens, ignoring case, so "register_ok" also
            // succeeds. Any other body, such as an error page, falls through to dialog 4.
            if (result.equalsIgnoreCase("REGISTER_OK")) {
                // zapisz login i haslo w preferencjach
                AppPreferences.setLogin(context, login);
                AppPreferences.setPassword(context, password);
                showDialog(1);
            } else if (result.equalsIgnoreCase("LOGIN_EXISTS")) {
                showDialog(2);
            } else if (result.equalsIgnoreCase("PASSWORDS_MISMATCH")) {
                showDialog(3);
            } else if (result.equalsIgnoreCase("PASSWORD_TO_SHORT")) {
                showDialog(5);
            } else {
                showDialog(4);
            }
            // Logs the raw reply after the dialog has been chosen.
            Log.i(TAG, result);
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_register_form_md);

        context = this;

        // odczytaj z preferencji, czy mamy w nich id uzytkownika z Facebook
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only whether this value is present matters here: a non-null id shows the info text. The
        // worker reads the same key again when it sends the request.
        String facebookId = sharedPrefs.getString("preferences_facebookId_tmp", null);

        // komunikat pod formularzem
        TextView facebookInfo = (TextView) findViewById(R.id.register_facebook_info);
        if (facebookId != null) {
            facebookInfo.setVisibility(View.VISIBLE);
        }

        // przycisk Zarejestruj
        registerButton = (CardViewButton) findViewById(R.id.button_register);
        ViewHelper.addCardViewTouchListener(registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network no thread starts and dialog 7 is shown instead, so the button
                // label stays as it was.
                if (ServerClient.isNetworkAvailable(context)) {
                    // The retry buttons of dialogs 2 to 5 set the label back to "zarejestruj się".
                    registerButton.setLabel("trwa przetwarzanie");
                    showDialog(6);
                    new Thread(new Runnable() {
                        public void run() {
                            response = "";

                            // pobierz dane z formularza rejestracji
                            String login = ((EditText)findViewById(R.id.register_login)).getText().toString();
                            String email = ((EditText)findViewById(R.id.register_email)).getText().toString();
                            String password1 = ((EditText)findViewById(R.id.register_password)).getText().toString();
                            String password2 = ((EditText)findViewById(R.id.register_password2)).getText().toString();

                            // id z Facebook
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                            // Null when the key is absent. Gson leaves out null fields by default,
                            // so the body then has no Facebook id.
                            String facebookId = sharedPrefs.getString("preferences_facebookId_tmp", null);

                            // wykonaj zapytanie REST
                            restResponseView = (TextView) findViewById(R.id.restResponse);
                            WsUser user = new WsUser();
                            user.setUserName(login);
                            user.setPassword(password1);
                            user.setPassword2(password2);
                            user.setEmail(email);
                            user.setFacebookId(facebookId);
                            // With setVersion(1.0), Gson skips fields whose @Since version is
                            // later than 1.0.
                            Gson gson = new GsonBuilder().setVersion(1.0).create();
                            // Wraps the serialized user under a "user" key, giving {"user":{...}}.
                            String jsonOutput = "{\"user\":" + gson.toJson(user) + "}";
                            // dane zawieraja hasla, wiec logujemy tylko dlugosc
                            AppLogger.debug(TAG, "jsonOutput length: " + jsonOutput.length());

                            org.apache.http.params.BasicHttpParams httpParams = new org.apache.http.params.BasicHttpParams();
                            // Both the connect and read timeouts are 15 s. A timeout raises an
                            // IOException, which is caught below, so response stays "".
                            org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
                            org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, 15000);
                            // A new client is built for each attempt and shut down after the call.
                            org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient(httpParams);
                            org.apache.http.client.methods.HttpPost req = new org.apache.http.client.methods.HttpPost(registerUrl);
                            req.addHeader("Content-type", "application/json");
                            // ustaw naglowki urzadzenia
                            req.addHeader("phone", android.os.Build.MODEL);
                            try {
                                req.addHeader("version",
                                        getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            try {
                                // ustaw dane w formacie JSON
                                req.setEntity(new org.apache.http.entity.StringEntity(jsonOutput));
                            } catch (final UnsupportedEncodingException e) {
                                // writing error to Log
                                e.printStackTrace();
                            }

                            // BasicResponseHandler returns the body as a String for status codes
                            // below 300 and throws HttpResponseException, a
                            // ClientProtocolException, otherwise. For example, a 500 reply is
                            // caught on the next lines, response keeps "" and the handler shows
                            // dialog 4.
                            final org.apache.http.impl.client.BasicResponseHandler responseHandler = new org.apache.http.impl.client.BasicResponseHandler();
                            try {
                                response = client.execute(req, responseHandler);
                            } catch (org.apache.http.client.ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Runs after success or failure, because the client is never reused.
                            client.getConnectionManager().shutdown();

                            // przekaz wynik rejestracji do handlera
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("result", response);
                            bundle.putString("login", login);
                            bundle.putString("password", password1);
                            msg.setData(bundle);
                            // Queues the message on the main thread's looper, after which the
                            // worker thread ends.
                            handler.sendMessage(msg);
                        }
                    }).start();
                } else {
                    showDialog(7);
                }
            }
        });

        // przycisk Powrot
        CardViewButton backButton = (CardViewButton) findViewById(R.id.button_register_back);
        ViewHelper.addCardViewTouchListener(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to LoginRegisterActivity and closes this screen, while the Anuluj
                // buttons in the dialogs go to HomeActivity.
                Intent myIntent = new Intent(context, LoginRegisterActivity.class);
                startActivity(myIntent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        AppLogger.debug(TAG, "onStart");

        // The analytics start is reported before super.onStart, and the stop after super.onStop.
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
    protected Dialog onCreateDialog(final int id) {
        MaterialDialog dia;
        switch (id) {
            case 1:
                dia = new MaterialDialog.Builder(this)
                        .title("Operacja zakończona powodzeniem")
                        .content("Od teraz podany login i hasło działają również na stronie www.trails.example")
                        .positiveText("Dalej").callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // przejdz do ekranu glownego
                                Intent myIntent = new Intent(context, HomeActivity.class);
                                startActivity(myIntent);
                                finish();
                            }
                        })
                .show();
                break;
            case 2:
                dia = new MaterialDialog.Builder(this)
                        .title("Podany login jest już zajęty")
                        .content("Podany login jest już zajęty, podaj inny i spróbuj ponownie")
                        .positiveText("Jeszcze raz").negativeText("Anuluj").callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Retry keeps the form contents and only restores the button
                                // label, so the user can correct the fields and press register
                                // again.
                                registerButton.setLabel("zarejestruj się");
                                return;
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Cancel leaves registration for HomeActivity, not the login
                                // screen, even though no account was created.
                                Intent myIntent = new Intent(context, HomeActivity.class);
                                startActivity(myIntent);
                                finish();
                            }
                        })
                        .show();
                break;
            case 3:
                dia = new MaterialDialog.Builder(this)
                        .title("Podany hasła różnią się")
                        .content("Podany hasła różnią się")
                        .positiveText("Jeszcze raz").negativeText("Anuluj").callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                registerButton.setLabel("zarejestruj się");
                                return;
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                Intent myIntent = new Intent(context, HomeActivity.class);
                                startActivity(myIntent);
                                finish();
                            }
                        })
                .show();
                break;
            case 4:
                dia = new MaterialDialog.Builder(this)
                        .title("Błąd podczas rejestracji")
                        .content("Wystąpił błąd podczas rejestracji")
                        .positiveText("Jeszcze raz").negativeText("Anuluj").callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                registerButton.setLabel("zarejestruj się");
                                return;
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                Intent myIntent = new Intent(context, HomeActivity.class);
                                startActivity(myIntent);
                                finish();
                            }
                        })
                        .show();
                break;
            case 5:
                // This screen does not check the password length itself; it shows this dialog only
                // when the server replies PASSWORD_TO_SHORT.
                dia = new MaterialDialog.Builder(this)
                        .title("Podane hasło jest za krótkie")
                        .content("Minimalna długość hasła to 6 znaków")
                                .positiveText("Jeszcze raz").negativeText("Anuluj").callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                registerButton.setLabel("zarejestruj się");
                                return;
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                Intent myIntent = new Intent(context, HomeActivity.class);
                                startActivity(myIntent);
                                finish();
                            }
                        })
                        .show();
                break;
            case 6:
                // Has no buttons; the handler closes it with dismissDialog(6) once the worker
                // reports back.
                dia = new MaterialDialog.Builder(this)
                                .content("Trwa przetwarzanie")
                                .show();
                break;
            case 7:
                dia = new MaterialDialog.Builder(this)
                                .title("Brak połączenia")
                                .content("Nie masz aktywnego połączenia internetowego")
                                .positiveText("Zamknij").callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // Only closes the dialog, so the user stays on the form
                                        // and can try again when a network is available.
                                        return;
                                    }
                                })
                                .show();
                break;
            default:
                // Any other id gives null, so no dialog is created for it.
                dia = null;
        }
        return dia;
    }
}

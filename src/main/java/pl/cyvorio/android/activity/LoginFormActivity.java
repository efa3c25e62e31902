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

import com.afollestad.materialdialogs.h;
import com.afollestad.materialdialogs.i;
import com.afollestad.materialdialogs.j;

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

    public Context context;
    String response = "";
    String checkLoginUrl = "https://www.trailapp.example/seam/resource/restv1/users/checklogin";
    CardViewButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_login_form_md);
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Boolean pairWithFacebook = (Boolean) extras.get("pairWithFacebook");
            if (pairWithFacebook != null && pairWithFacebook) {
                TextView textView = (TextView) findViewById(R.id.login_form_title);
                textView.setText("Powiąż konto z Facebookiem");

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

                if (ServerClient.isNetworkAvailable(context)) {
                    loginButton.setLabel("trwa przetwarzanie");
                    showDialog(3);
                    new Thread(new Runnable() {
                        public void run() {
                            TextInputEditText loginField = (TextInputEditText) findViewById(R.id.login_login);
                            final String login = loginField.getText().toString();
                            TextInputEditText passwordField = (TextInputEditText) findViewById(R.id.login_password);
                            final String password = passwordField.getText().toString();
                            String facebookId = null;
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            facebookId = sharedPreferences.getString("preferences_facebookId_tmp", null);

                            try {
                                b.a.a.l.b_2 httpParams = new b.a.a.l.b_2();
                                b.a.a.l.c.b(httpParams, 60*1000);
                                b.a.a.l.c.a(httpParams,  60*1000);
                                final b.a.a.c.j httpClient = new b.a.a.i.b.l(httpParams);

                                final b.a.a.c.c.h httpRequest = new b.a.a.c.c.h(checkLoginUrl);
                                httpRequest.a("Content-type", "text/plain");
                                httpRequest.a("login", login);
                                httpRequest.a("password", password);
                                httpRequest.a("facebookId", facebookId);
                                try {
                                    httpRequest.a("phone", android.os.Build.MODEL);
                                    httpRequest.a("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    httpRequest.a(new b.a.a.h.g(""));
                                } catch (final UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                b.a.a.i.b.g httpResponse = new b.a.a.i.b.g();

                                try {
                                    response = httpClient.a(httpRequest, httpResponse);
                                } catch (b.a.a.c.f_2 e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                httpClient.a().b();

                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("result", response);
                                bundle.putString("login", login);
                                bundle.putString("password", password);
                                msg.setData(bundle);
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

        CardViewButton loginButton = (CardViewButton) findViewById(R.id.button_login_back);
        ViewHelper.addCardViewTouchListener(loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View target) {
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
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            String login = bundle.getString("login");
            String password = bundle.getString("password");
            try {
                dismissDialog(3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result.equalsIgnoreCase("LOGIN_OK")) {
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
        h dialog = null;
        switch (id) {
            case 1:
                dialog = new i(this)
                        .a("Logowanie pomyślne")
                        .b("Od teraz możesz eksportować nagrane aktywności do www.trailapp.example")
                        .c("Dalej")
                        .a(new j() {
                            @Override
                            public void a() {
                                Intent intent = new Intent(context, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .d();
                break;
            case 2:
                dialog = new i(this)
                        .b("Nieprawidłowy login lub hasło")
                        .c("Jeszcze raz")
                        .e("Anuluj")
                        .a(new j() {
                            @Override
                            public void a() {
                                loginButton.setLabel("zaloguj się");
                            }

                            @Override
                            public void b() {
                                Intent intent = new Intent(context, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .d();

                break;
            case 3:
                dialog = new i(this)
                        .b("Trwa przetwarzanie")
                        .d();

                break;
            case 4:

                dialog = new i(this)
                        .a("Brak połączenia")
                        .b("Nie masz aktywnego połączenia internetowego")
                        .c("Zamknij")
                        .a(new j() {
                            @Override
                            public void a() {
                            }
                        })
                        .d();

                break;
        }
        return dialog;
    }
}

/*
 * Uploads one recorded track to a fixed servlet address and turns the server's text reply into an
 * AlertDialog.Builder for the caller to show. Each public method first reads the upload-status
 * preference and the hidden range, then has TripJsonBuilder build the JSON and sends it with
 * ServerClient.uploadTrip. The reply is then matched case-insensitively against known codes. On a
 * success code the track is marked uploaded in the database and on the Session2 object, and the
 * caller's Handler gets message 0. On a credential failure the stored login and password are
 * removed, and any other reply gives the generic error dialog. The dialog buttons read trackId and
 * redirectToMainMenu only when clicked, so a later call on the same instance changes what an
 * earlier dialog's buttons do.
 */
package pl.cyvorio.android.webservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.apache.http.client.ClientProtocolException;

import java.io.IOException;

import pl.cyvorio.android.activity.HomeActivity;
import pl.cyvorio.android.activity.LoginRegisterActivity;
import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.helper.TripJsonBuilder;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;

public class TripUploader {
    // constants for dialogs IDs
    private static final int DIALOG_UPLOAD_OK = 1;
    /**
     * Keys passed from the upload methods to getDialog; only their being distinct matters.
     */
    private static final int DIALOG_UPLOAD_ERROR = 2;
    private static final int DIALOG_UPLOAD_INCORRECT_LOGIN_OR_PASSWORD = 3;
    private static final int DIALOG_UPLOAD_ALREADY_COMPLETED = 4;
    private static final int DIALOG_FACEBOOK_TOKEN_EXPIRED = 5;
    private static final int DIALOG_FACEBOOK_PUBLISH_FAILED = 6;
    private static final int DIALOG_FACEBOOK_PUBLISH_OK = 7;
    private static final int DIALOG_UPLOAD_OK_AND_FACEBOOK_PUBLISH_FAILED = 8;
    
    /**
     * Supplied by the caller and possibly null; it gets an empty message 0 after each upload that
     * counts as successful.
     */
    private Handler hHandler;
    
    /**
     * Holds the id of the last track passed in; the token-expired dialog puts it in its Intent at
     * click time.
     */
    Long trackId;
    
    /**
     * One database helper per uploader, used to load points, to mark tracks uploaded, and handed
     * to ServerClient.uploadTrip.
     */
    private TrackDatabase sqlManager;

    String URL = "https://www.tracks.example/restMultipartTripServlet/upload";
    
    private static final String TAG = TripUploader.class.getSimpleName();

    /**
     * Emptied before each upload, so equalsIgnoreCase has a value to test even when the upload
     * throws before assigning it, and never an earlier upload's reply.
     */
    String result = "";
    Context mContext;

    /**
     * Only uploadTrack sets this flag; uploadAndShareTrack keeps whatever is left, which is false
     * on a new instance. The success dialog reads it when Ok is clicked.
     */
    boolean redirectToMainMenu;
    private ProgressDialog progressDialog;

    /**
     * The context is kept for preferences, the Toast, dialog building and the Intents that the
     * dialog buttons start.
     */
    public TripUploader(Context context) {
        mContext = context;
        sqlManager = new TrackDatabase(context);
    }

    /**
     * Returns a builder and does not show it, so the caller chooses where to display it. No upload
     * failure escapes as an exception, and OutOfMemoryError is also caught. The caller learns the
     * outcome only from which dialog comes back and, on success, from the handler message. For
     * example, a reply of "upload_ok" still matches UPLOAD_OK because of equalsIgnoreCase.
     */
    public AlertDialog.Builder uploadTrack(Session2 track,
            boolean _redirectToMainMenu, ProgressDialog progressDialog, Handler handler) {
        AppLogger.debug(TAG, "uploadTrack");

        redirectToMainMenu = _redirectToMainMenu;
        
        trackId = track.getId();

        this.progressDialog = progressDialog;
        this.hHandler = handler;
        
        // wczytaj preferencje - zakres danych wysylanych o uzytkoniku
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // user info upload status
        String userInfoUploadStatus = sp.getString("preferences_upload_status", "PUBLIC");
        // Both privacy settings are used only as arguments to the JSON builder.
        int hiddenRange = PreferencesApplicationActivity.getUploadHiddenRange(mContext);

        StringBuilder tripJson = null;
        try{ 
        // buildTripJson build trip point list for trip if there is not point list after upload
            if (track.getPoints() == null){
                tripJson = TripJsonBuilder.buildTripJson(sqlManager, track, userInfoUploadStatus, hiddenRange);
            } else {
                // Passing null for the database makes the builder work from the points already
                // held in the track.
                tripJson = TripJsonBuilder.buildTripJson(null, track, userInfoUploadStatus, hiddenRange);
            }
            result = "";
            try {
                // The last argument is false here and true in uploadAndShareTrack; it is the only
                // difference between the two calls.
                result = ServerClient.uploadTrip(mContext, sqlManager, URL, tripJson, trackId, false);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                AppLogger.debug("exception", e.toString());
                e.printStackTrace();
            }
            // After any caught exception result is still empty at this point, so the chain below
            // falls through to the error dialog.
            AppLogger.debug(TAG, "result >>>>>>>>: " + result);
        
            // The track is marked uploaded both in the database and on the object passed in, so a
            // caller that keeps the object sees the new state without reloading it.
            if (result.equalsIgnoreCase("UPLOAD_OK")) {
                sqlManager.markUploaded(track);
                track.setUploaded(true);
                if (hHandler != null) hHandler.sendEmptyMessage(0) ;
                return getDialog(DIALOG_UPLOAD_OK);
        
            } else if (result.equalsIgnoreCase("INCORRECT_LOGIN_OR_PASSWORD")) {
                // The dialog is built while the login is still stored, so it tells a wrong login
                // from a missing one; putting null then removes the key.
                AlertDialog.Builder dialog = getDialog(DIALOG_UPLOAD_INCORRECT_LOGIN_OR_PASSWORD);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("preferences_login", null);
                editor.putString("preferences_password", null);
                editor.commit();
                return dialog;
        
            } else {
                // mozliwe np. ze nie ma intenetu
                return getDialog(DIALOG_UPLOAD_ERROR);
            }
        } catch (OutOfMemoryError e)  {
            e.printStackTrace();
            Toast.makeText(mContext, "Brakuje pamięci do poprawnego wysłania trasy" , Toast.LENGTH_LONG).show();
            return getDialog(DIALOG_UPLOAD_ERROR);
        }
    }

    /**
     * Always passes the database to the JSON builder, whether or not the track already holds
     * points. It also recognises three more reply codes, two of which count as an upload that went
     * through.
     */
    public AlertDialog.Builder uploadAndShareTrack(Session2 track, ProgressDialog progressDia,
            Handler handler) {
        AppLogger.debug(TAG, "shareTrack: " + track.getId());

        trackId = track.getId();
        progressDialog = progressDia;
        this.hHandler = handler;

        // wczytaj preferencje - zakres danych wysylanych o uzytkoniku
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String userInfoUploadStatus = sp.getString("preferences_upload_status", "PUBLIC");
        int hiddenRange = PreferencesApplicationActivity.getUploadHiddenRange(mContext);

        StringBuilder tripJson = TripJsonBuilder.buildTripJson(sqlManager, track, userInfoUploadStatus, hiddenRange);

        result = "";
        try {
            result = ServerClient.uploadTrip(mContext, sqlManager, URL, tripJson, trackId, true);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            AppLogger.debug("exception", e.toString());
            e.printStackTrace();
        }
        AppLogger.debug(TAG, "result >>>>>>>>: " + result);
    
        if (result.equalsIgnoreCase("UPLOAD_OK")) {
            sqlManager.markUploaded(track);
            track.setUploaded(true);
            if (hHandler != null) hHandler.sendEmptyMessage(0) ;
            return getDialog(DIALOG_UPLOAD_OK);
    
        } else if (result.equalsIgnoreCase("INCORRECT_LOGIN_OR_PASSWORD")) {
            // The same order as in uploadTrack: the message is chosen from the stored login before
            // that login is removed.
            AlertDialog.Builder dialog = getDialog(DIALOG_UPLOAD_INCORRECT_LOGIN_OR_PASSWORD);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("preferences_login", null);
            editor.putString("preferences_password", null);
            editor.commit();
            return dialog;
        } else if (result.equalsIgnoreCase("FACEBOOK_ACCESS_TOKEN_EXPIRED")) {
            // A token-expired reply does not mark the track uploaded; the dialog offers a login
            // screen that is given this track's id.
            return getDialog(DIALOG_FACEBOOK_TOKEN_EXPIRED);
        } else if (result.equalsIgnoreCase("FACEBOOK_PUBLISH_FAILED")) {
            return getDialog(DIALOG_FACEBOOK_PUBLISH_FAILED);
        } else if (result.equalsIgnoreCase("FACEBOOK_PUBLISH_OK")) {
            // The publish-OK code also means the upload itself went through, so the track is
            // marked exactly as for UPLOAD_OK.
            sqlManager.markUploaded(track);
            track.setUploaded(true);
            if (hHandler != null) hHandler.sendEmptyMessage(0) ;
            return getDialog(DIALOG_FACEBOOK_PUBLISH_OK);
        } else if (result.equalsIgnoreCase("UPLOAD_OK_AND_FACEBOOK_PUBLISH_FAILED")) {
            // The upload counts as done even though publishing failed; only the dialog text
            // differs.
            sqlManager.markUploaded(track);
            track.setUploaded(true);
            if (hHandler != null) hHandler.sendEmptyMessage(0) ;
            return getDialog(DIALOG_UPLOAD_OK_AND_FACEBOOK_PUBLISH_FAILED);
        } else {
            // moźliwe np. że nie ma intenetu
            return getDialog(DIALOG_UPLOAD_ERROR);
        }
    }

    /**
     * Maps a dialog id to a configured builder. An id with no case leaves adb null, so null is
     * returned. Click listeners read the instance fields when pressed, not when the builder is
     * made.
     */
    private AlertDialog.Builder getDialog(int id) {
        AlertDialog.Builder adb = null;
        switch (id) {
            case DIALOG_UPLOAD_OK:
                adb = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Operacja wykonana pomyślnie")
                        .setMessage("Trasa została wyeksportowana do tracks.example")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	// Without the redirect flag the Ok button only closes the dialog.
                            	if (redirectToMainMenu){
                                    Intent intent = new Intent(mContext, HomeActivity.class);
                                    mContext.startActivity(intent);
                            	}
                            }
                        });
                break;
            case DIALOG_UPLOAD_ERROR:
                adb = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Nie udało się wyeksportować trasy")
                        .setMessage(
                                "Wystąpił błąd podczas eksportu lub nie masz aktywnego połączenia internetowego")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                break;
            case DIALOG_UPLOAD_INCORRECT_LOGIN_OR_PASSWORD:

                // sprawdź czy w preferencjach są dane użytkownika do logowania
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                String login = sp.getString("preferences_login", null);
                String message = "";
                    
                // A login that is null, empty or only spaces, such as "  ", gets the
                // missing-credentials message; any other value gets the wrong-credentials message.
                if (login == null || login.trim().length() == 0)
                    message = "Brak danych koniecznych do zalogowania w tracks.example"; 
                else 
                    message = "Błędny login lub hasło do tracks.example";
                
                adb = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Nie można wyeksportować trasy")
                        .setMessage(message)
                        .setPositiveButton("Dalej", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Both credential messages lead to the same login/register screen,
                                // with no extras.
                                Intent intent = new Intent(mContext,
                                        LoginRegisterActivity.class);
                                // uruchom nową aktywność
                                mContext.startActivity(intent);
                            }
                        });
                        break;

            case DIALOG_UPLOAD_ALREADY_COMPLETED:
                adb = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Trasa została już wyeksportowana")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                break;
            case DIALOG_FACEBOOK_TOKEN_EXPIRED:
                adb = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Brak dostępu")
                        .setMessage("Zaloguj się do Facebooka, żeby udostępnić trasę")
                        .setPositiveButton("Dalej", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(mContext,
                                        LoginRegisterActivity.class);
                                // These extras ask the login screen to show the social login
                                // option and carry the track id read from the field at click time.
                                intent.putExtra("showFacebookLogin", true);
                                intent.putExtra("trackId", trackId);
                                mContext.startActivity(intent);
                            }
                        }).setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        break;
            case DIALOG_FACEBOOK_PUBLISH_FAILED:
                adb = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Błąd")
                        .setMessage("Nie udało się opublikować trasy na Facebooku")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                break;
            case DIALOG_FACEBOOK_PUBLISH_OK:
                adb = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Trasa została opublikowana")
                        .setMessage("Trasa została pomyślnie wyeksportowana i opublikowana na Facebooku")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                break;
            case DIALOG_UPLOAD_OK_AND_FACEBOOK_PUBLISH_FAILED:
                adb = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Trasa została wyeksportowana")
                        .setMessage("Trasa została pomyślnie wyeksportowana do tracks.example, ale nie udało się jej opublikować na Facebooku")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                break;

        }
        return adb;
        
    }
}

/*
 * Runs TripUploader.uploadTrack on a background thread and then shows its result on the thread
 * that created this object. The inner Handler is built as a field with no Looper argument, so it
 * binds to the constructing thread's Looper. That thread must therefore have one, which the main
 * thread does.
 */
package pl.cyvorio.android.webservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import pl.cyvorio.android.model.Session2;

public class TripUploaderThread extends Thread {
    
    private Context mContext;
    ProgressDialog progressDialog;
    private Session2 track;
    private Handler hHandler;
    private boolean redirectToMainMenu;
    AlertDialog.Builder uploadStatusDialogBuilder;

    private static final String TAG = "TripUploaderThread";
    
    /**
     * Each step has its own try, so a failed dismiss does not stop the dialog from showing. If the
     * builder is null after a failed upload, create() throws and the exception is only printed.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            try { progressDialog.dismiss(); } catch (Exception e){ e.printStackTrace(); }  
            try { uploadStatusDialogBuilder.create().show();      } catch (Exception e){ e.printStackTrace(); }
        }
    };
    
    public TripUploaderThread(Context mContext, ProgressDialog progressDialog, Session2 track, Handler handler) { 
        this.mContext = mContext;
        this.progressDialog = progressDialog;
        this.track = track;
        this.redirectToMainMenu = false;
        this.hHandler = handler;
    }
    
    /**
     * This constructor leaves hHandler null, so the caller gets no success message.
     */
    public TripUploaderThread(Context mContext, ProgressDialog progressDialog, Session2 track, boolean redirectToMainMenu) { 
        this.mContext = mContext;
        this.progressDialog = progressDialog;
        this.track = track;
        this.redirectToMainMenu = redirectToMainMenu;
    }
        
    
    public void run(){
        try{ 
            uploadStatusDialogBuilder = new TripUploader(mContext).uploadTrack(track, redirectToMainMenu, progressDialog, hHandler);
            // Sent only after uploadStatusDialogBuilder is assigned. If uploadTrack throws, the
            // catch sends it to close the progress dialog.
            handler.sendEmptyMessage(0);
        } catch (Exception e){
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }
}

/*
 * Uploads and shares one recorded session on a background thread, then closes the progress dialog
 * and shows the result dialog built by TripUploader. The private handler is bound to the
 * constructing thread, so both dialog calls run there.
 */
package pl.cyvorio.android.webservice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import pl.cyvorio.android.model.Session2;

public class ShareOnFacebookThread extends Thread {
	private static final String TAG = "ShareOnFacebookThread";
	
	private Session2 track;
	ProgressDialog progressDialog;
	AlertDialog.Builder statusDialogBuilder;
	private Context mContext;
	private Handler hHandler;
	
	public ShareOnFacebookThread(Context mContext, ProgressDialog progressDialog, Session2 track, Handler hHandler){
		this.mContext = mContext;
		this.progressDialog = progressDialog;
		this.track = track;
		this.hHandler = hHandler;
	}
	
	@Override
	public void run() {
		try {
			statusDialogBuilder = new TripUploader(mContext).uploadAndShareTrack(track, progressDialog, hHandler);
			handler.sendEmptyMessage(0);
		}catch(Exception e){
			e.printStackTrace();
			// the progress dialog is closed all the same
			handler.sendEmptyMessage(0);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissal and display are guarded separately, so a failure in one still lets the
			// other run; after a failed upload the builder is null, and only the dismissal takes
			// effect.
			try {
				progressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
					
			try {
				statusDialogBuilder.create().show();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		};
	};

}

/*
 * Runs one synchronization pass off the calling thread and turns the synchronizer's status codes
 * into changes to a sync info bar and to codes for a refresh Handler. run() builds a
 * TripsSynchronizer around the inner handler and calls synchronizeTracks. The application's
 * tracking flag guards the pass, so no pass starts while that flag is set.
 */
package pl.cyvorio.android.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;

public class TripsSynchronizerThread extends Thread {
	
	/**
	 * what codes shared with TripsSynchronizer; handleMessage forwards DOWNLOADING as refresh code
	 * 1, COMPLETED as 0 and OFFLINE as 2.
	 */
	public static final int SYNCHRONIZATION_DOWNLOADING = 1;
	public static final int OFFLINE= 4;
	private static final String TAG = "TripUploaderThread";
	public static final int SYNCHRONIZATION_UPLOADING = 2;
	public static final int SYNCHRONIZATION_START = 3;
	public static final int SYNCHRONIZATION_COMPLETED = 0;
	private boolean stopProcessing;
	private ProgressDialog progressDialog;
	/**
	 * The handler reads syncInfo and syncInfoWrapper when each message arrives, so the setters
	 * below redirect the messages that follow to new views.
	 */
	TextView syncInfo;
	LinearLayout syncInfoWrapper;
	private Context mContext;
	private TripsSynchronizer tripsSynchronizer;
	private MyApplication app;
	private int synchronizeType;
	Handler refreshHandler; 
	
	public TripsSynchronizerThread(MyApplication app, Context ctx, Handler ref, LinearLayout syncInfoWrapper, 
			TextView syncInfo, int synchronizeType) {
		this.app = app;
		mContext = ctx;
		this.synchronizeType = synchronizeType;
		this.refreshHandler = ref;
		this.syncInfoWrapper = syncInfoWrapper;
		this.syncInfo = syncInfo;				
	}
	
	/**
	 * Created by the field initializer during construction, so it binds to the Looper of the
	 * constructing thread and handleMessage runs there, not in run(), which lets it touch the
	 * views.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message message) {
			Bundle b = message.getData();
			// Null for the empty messages such as COMPLETED and OFFLINE, whose cases do not use
			// it.
			String title = b.getString("title");
			switch (message.what) {
				case SYNCHRONIZATION_DOWNLOADING:
					refreshHandler.sendEmptyMessage(1);
					syncInfoWrapper.setVisibility(View.VISIBLE);
					syncInfo.setText("trwa pobieranie...\n"+title);
					break;
				case SYNCHRONIZATION_UPLOADING:
					syncInfoWrapper.setVisibility(View.VISIBLE);
					syncInfo.setText("trwa wysy\u0142anie...\n"+title);
					break;
				case SYNCHRONIZATION_START:
					syncInfoWrapper.setVisibility(View.VISIBLE);
					syncInfo.setText(title);
					break;
				case SYNCHRONIZATION_COMPLETED:
					syncInfoWrapper.setVisibility(View.GONE);
					refreshHandler.sendEmptyMessage(0);
					
					break;
				case OFFLINE:
					refreshHandler.sendEmptyMessage(2);
					break;
				 
				default:
					break;
			}
		}
	};

	/**
	 * The tracking flag is set for the whole pass and cleared afterwards; if it is already set,
	 * run() returns without syncing or sending any message.
	 */
	public synchronized void run() {
		AppLogger.debug(TAG, "TripsSynchronizerThread run()");
		try {
	        if(! app.isTracking()) {        	
	        	app.setTracking(true);
				tripsSynchronizer = new TripsSynchronizer(mContext, handler, synchronizeType, syncInfo);
				tripsSynchronizer.synchronizeTracks();	
				app.setTracking(false);
	        }
		} catch (Exception e) {
			e.printStackTrace();
			// a failed pass frees both busy markers and ends like a finished one
			app.setTracking(false);
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("synchronizing_with_cyvorio.pl", false).commit();
			handler.sendEmptyMessage(SYNCHRONIZATION_COMPLETED);
		}
	}

	public boolean isStopProcessing() {
		return stopProcessing;
	}

	public void setStopProcessing(boolean stopProcessing) {
		this.stopProcessing = stopProcessing;
	}

	public TripsSynchronizer getTripsSynchronizer() {
		return tripsSynchronizer;
	}

	public void setTripsSynchronizer(TripsSynchronizer tripsSynchronizer) {
		this.tripsSynchronizer = tripsSynchronizer;
	}

	public TextView getSyncInfo() {
		return syncInfo;
	}

	public void setSyncInfo(TextView syncInfo) {
		this.syncInfo = syncInfo;
	}

	public LinearLayout getSyncInfoWrapper() {
		return syncInfoWrapper;
	}

	public void setSyncInfoWrapper(LinearLayout syncInfoWrapper) {
		this.syncInfoWrapper = syncInfoWrapper;
	}
	
	
}

/*
 * Runs one trip synchronisation pass off the UI thread and relays its progress to views and to a
 * handler supplied by the caller. run builds a TripsSynchronizer around the private handler, so
 * the status messages it posts come back to the thread that created this object. There the handler
 * shows or hides the status bar and sets its text. Whether the pass ends normally or throws,
 * refreshHandler gets what 0, and an OFFLINE status is forwarded to it as what 2.
 */
package pl.cyvorio.android.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FriendsTripsLoaderThread extends Thread {
	private static final String TAG = "FriendsTripsLoaderThread";

	public static final int SYNCHRONIZATION_COMPLETED 		= 0;
	public static final int SYNCHRONIZATION_DOWNLOADING 	= 1;
	public static final int SYNCHRONIZATION_UPLOADING 		= 2;
	public static final int SYNCHRONIZATION_START 			= 3;
	public static final int OFFLINE 						= 4;

	private boolean stopProcessing;
	private TripsSynchronizer tripsSynchronizer;
	private Context mContext;
	private int synchronizeType;
	
	Handler refreshHandler;
	LinearLayout syncInfoWrapper;
	TextView syncInfo;
	
	private ProgressDialog progressDialog;
	
	public FriendsTripsLoaderThread(Context mContext, Handler refreshHandler, 
			LinearLayout syncInfoWrapper, TextView syncInfo, int synchronizeType){
		this.mContext = mContext;
		this.synchronizeType = synchronizeType;
		this.refreshHandler = refreshHandler;
		this.syncInfoWrapper = syncInfoWrapper;
		this.syncInfo = syncInfo;
	}
	
	@Override
	public void run() {
		try {
			tripsSynchronizer = new TripsSynchronizer(mContext, handler, synchronizeType, syncInfo);
			tripsSynchronizer.synchronizeTracks();
			
			// Sent even if the synchronizer has already forwarded a COMPLETED message, so the
			// caller may see what 0 twice for one pass.
			refreshHandler.sendEmptyMessage(0);
		}catch(Exception e){
			e.printStackTrace();
			// a failed pass frees the synchronizer's busy marker and ends like a finished one
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("synchronizing_with_cyvorio.pl", false).commit();
			refreshHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created during construction, so it binds to the Looper of the constructing thread; the
	 * object must be built on a thread with a Looper, normally the UI thread, for the view calls
	 * below to be allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every status message is read for its text under "title"; COMPLETED and OFFLINE fetch
			// it but do not use it.
			Bundle bundle = msg.getData();
			String title = bundle.getString("title");
			
			switch (msg.what) {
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
			case SYNCHRONIZATION_DOWNLOADING: 
				syncInfoWrapper.setVisibility(View.VISIBLE);
				syncInfo.setText("trwa pobieranie...\n"+title);
				break;
			case SYNCHRONIZATION_UPLOADING: 
				syncInfoWrapper.setVisibility(View.VISIBLE);
				syncInfo.setText("trwa wysy\u0142anie...\n"+title);
				break;
			}
		};
	};
	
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

}

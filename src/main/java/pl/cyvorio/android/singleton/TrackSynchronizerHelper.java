/*
 * Reuses a running TripsSynchronizerThread instead of starting another one when synchronize is
 * called again. synchronize either points a live thread at the caller's new status views or, when
 * there is no thread or the last one has finished, starts a new thread with the activity's
 * auto-sync type. reset drops the shared instance, so the next getInstance builds a fresh one with
 * no thread reference.
 */
package pl.cyvorio.android.singleton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.webservice.TripsSynchronizerThread;

@SuppressLint("ShowToast")
public final class TrackSynchronizerHelper {
	
	public static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	
	public static boolean synchronizing = false;
	private static TrackSynchronizerHelper instance;
	
	private TripsSynchronizerThread synchronizerThread;
	private Context context;
	
	public static TrackSynchronizerHelper getInstance(Context context){
		if(instance == null){
			instance = new TrackSynchronizerHelper(context);
		}
		return instance;
	}
	
	public static void reset(){
		instance = null;
	}
	
	private TrackSynchronizerHelper(Context context){
		this.context = context;
	}
	
	/**
	 * Synchronized on the instance, so two concurrent calls cannot both see no live thread and
	 * start two threads from this object.
	 */
	public final synchronized void synchronize(Activity trackSynchronizerActivity, Handler handler, LinearLayout syncInfoWrapper, TextView syncInfo){
		AppLogger.debug("TrackSynchronizerHelper", "sychronize() - tripsSynchronizerThread: " + synchronizerThread);
		MyApplication app = (MyApplication)trackSynchronizerActivity.getApplication();
		
		// The condition reduces to "a thread exists and is still alive"; a finished thread is
		// replaced by a new one.
		if(synchronizerThread != null && (synchronizerThread == null || synchronizerThread.isAlive())){
			AppLogger.debug("TrackSynchronizerHelper", "tripsSynchronizerThread.isAlive(): " + synchronizerThread.isAlive());
			AppLogger.debug("TrackSynchronizerHelper", "tripsSynchronizerThread.isInterrupted(): " + synchronizerThread.isInterrupted());
			// Only the status views are swapped; the running thread keeps the activity and handler
			// it was created with.
			synchronizerThread.setSyncInfo(syncInfo);
			synchronizerThread.setSyncInfoWrapper(syncInfoWrapper);
		}else{
			// The application object, activity, handler, views and current auto-sync type are all
			// fixed at thread creation.
			synchronizerThread = new TripsSynchronizerThread(app, trackSynchronizerActivity, handler, syncInfoWrapper, syncInfo, PreferencesApplicationActivity.getAutoSyncType(trackSynchronizerActivity));			
			synchronizerThread.start();
		}		
	}	
}

/*
 * Binds to GpsLoggingService and shares the bound instance through one process-wide object that
 * init creates. start both starts and binds the service. When the binding completes,
 * onServiceConnected takes the service out of the GpsLoggingBinder, stores it and broadcasts the
 * GPS_LOGGING_SERVICE_INITED action. getOrCreateGpsLoggingService returns whatever is bound right
 * now, which may be null, and when it is null it schedules broadcastTask to poll until a service
 * arrives. stop stops listening and unbinds, while clearService only drops the reference.
 */
package pl.cyvorio.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import pl.cyvorio.android.tracking.AppLogger;

public class GpsServiceConnector {
	
	protected final String tag = GpsServiceConnector.class.getSimpleName();
	
	/**
	 * Set only by init, so getInstance returns null until init has run once.
	 */
	private static GpsServiceConnector instance = null;
	
	/**
	 * Assigned in onServiceConnected's finally block, so it is set even if sending the broadcast
	 * throws; nulled by onServiceDisconnected and clearService.
	 */
	GpsLoggingService gpsLoggingService;
	Context context;
	Handler handler = new Handler();
	/**
	 * Becomes true once onServiceConnected has broadcast and is never reset, so broadcastTask then
	 * only logs instead of broadcasting again.
	 */
	boolean broadcastSent;
	
	/**
	 * Keeps the first Context it receives; later calls, even with a different context, change
	 * nothing.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new GpsServiceConnector(context);
		}
	}
	
	public static GpsServiceConnector getInstance() {
		return instance;
	}
	
	/**
	 * Leaves context null; init never uses this constructor.
	 */
	public GpsServiceConnector() {
	}
	
	private GpsServiceConnector(Context context) {
		this.context = context;
		broadcastSent = false;
	}
	
	/**
	 * Acts only while nothing is bound. The service is started before it is bound, so under
	 * Android rules it keeps running after unbindService until it is stopped.
	 */
	public final void start(){
		AppLogger.debug(tag, "start()");
		
		if(gpsLoggingService == null){					
			// Start the service in case it isn't already running
          	Intent intent = new Intent(context, GpsLoggingService.class);
          	
          	AppLogger.debug(tag, "context.startService");
          	context.startService(intent);
          	
          	// Now bind to service
          	AppLogger.debug(tag, "context.bindService");
          	context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE );
          	
		}else{
			AppLogger.debug(tag, "gpsLoggingService is already running");
		}
	}
	
	/**
	 * Does nothing unless a service is bound. gpsLoggingService keeps its value afterwards;
	 * MyApplication.stopServices calls clearService right after this.
	 */
	public final void stop(){
		if(serviceConnection != null && gpsLoggingService != null){
			AppLogger.debug(tag, "unbindService(): " + gpsLoggingService);
			gpsLoggingService.stopListening(true);
	    	context.unbindService(serviceConnection);
		}
	}
	
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	// The binder must be a GpsLoggingBinder from the same process, otherwise this cast
	    	// throws.
	    	GpsLoggingService connectedService = ((GpsLoggingBinder)service).service;
	    	
	    	try{
		    	AppLogger.debug(tag, "Service now connected - sending broadcast to workoutActivity");
		    	Intent serviceInitedIntent = new Intent("pl.cyvorio.android.WorkoutActivity.GPS_LOGGING_SERVICE_INITED");
		    	serviceInitedIntent.putExtra("service connected", "service connected");
		        context.sendBroadcast(serviceInitedIntent);
		        broadcastSent = true;
	    	}finally{
	    		gpsLoggingService = connectedService;
	    	}
	    }
	
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	AppLogger.debug(tag, "Service now disconnected.");
	    	// Android calls this when the service's process goes away; the foreground state and
	    	// its notification are removed before the reference is dropped.
	    	gpsLoggingService.stopForeground(true);
	    	gpsLoggingService = null;
	    }
	};
	
	public final GpsLoggingService getGpsLoggingService(){
		return gpsLoggingService;
	}
	
	/**
	 * Polls for the binding: the first run is 250 ms after getOrCreateGpsLoggingService, then
	 * every 500 ms while no service is set. For example, if the service connects 600 ms in, the
	 * runs come at 250 and 750 ms and the second one finds it. Each call made while the service is
	 * null posts a separate chain.
	 */
	Runnable broadcastTask = new Runnable() {	
		
		@Override
		public void run() {
			if(gpsLoggingService != null){
				if(!broadcastSent){
					AppLogger.debug(tag, "gpsLoggingService connected -> sending broadcast to workoutActivity");
					Intent serviceInitedIntent = new Intent("pl.cyvorio.android.WorkoutActivity.GPS_LOGGING_SERVICE_INITED");
					context.sendBroadcast(serviceInitedIntent);					
				}else{
					AppLogger.debug(tag, "broadcast to workoutActivity already sent");
				}
			}else{
				AppLogger.debug(tag, "binding gpsLoggingService");
				handler.postDelayed(broadcastTask, 500);
			}				
		}
	};
	
	/**
	 * Never blocks: while unbound it returns null at once and only schedules the polling task.
	 */
	public final GpsLoggingService getOrCreateGpsLoggingService(){
		AppLogger.debug(tag, "getOrCreateGpsLoggingService() - gpsLoggingService: " + gpsLoggingService);
		
		if(gpsLoggingService == null){
			handler.postDelayed(broadcastTask, 250);
		}
		
		return gpsLoggingService;
	}
	
	/**
	 * Only forgets the reference; it does not unbind.
	 */
	public final void clearService(){
		gpsLoggingService = null;
	}
	
}

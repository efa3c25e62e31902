/*
 * Two-way synchronization of recorded tracks between the local TrackDatabase and a remote trips
 * service. synchronizeTracks fetches the server's trip list and compares each entry with the local
 * tracks by uuid, title or start time. Depending on the sync mode, it downloads server trips with
 * no local match through downloadTrack and uploads local tracks with no server match through
 * uploadTrack. Progress, offline and completion are sent as Message codes to the Handler given at
 * construction. A shared preference flag marks a pass in progress, and stopProcessing ends the
 * loops early.
 */
package pl.cyvorio.android.webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.apache.http.client.ClientProtocolException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.SyncMode;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.helper.TripJsonBuilder;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.webservice.model.WsTrip;
import pl.cyvorio.android.webservice.model.WsTripData;

public class TripsSynchronizer {
	
	private static final String TAG = TripsSynchronizer.class.getSimpleName();
	
	private Context mContext;
	private Long trackId;
	private TrackDatabase sqlManager;
	/**
	 * Read between tracks in both loops and at the end of downloadTrack and uploadTrack; it is set
	 * through setStopProcessing on this object, separately from the stopProcessing field of
	 * TripsSynchronizerThread.
	 */
	private boolean stopProcessing;
	private ProgressDialog progressDialog;
	private TextView syncInfo;
	/**
	 * Receives every status message; the what codes are the constants of TripsSynchronizerThread,
	 * and a track title travels under "title" in the message Bundle.
	 */
	private Handler handler;
	private int synchronizeType;
	
	/**
	 * Server endpoints; downloadTrack appends the trip id to TRIP_URL (e.g. TRIP_URL+42), and
	 * appends the id, a slash and the new uuid to UPDATE_TRIP_UUID_URL.
	 */
	String MY_TRIPS_URL = "https://www.tripsync.example/seam/resource/restv1/trips/mytripslist";
	String TRIP_URL = "https://www.tripsync.example/seam/resource/restv1/trips/trip/";
	String UPDATE_TRIP_UUID_URL = "https://www.tripsync.example/seam/resource/restv1/trips/updateuuid/";
	String UPLOAD_URL = "https://www.tripsync.example/seam/resource/restv1/trips/tripnew";
	
	/**
	 * Created only in synchronizeTracks, so downloadTrack needs a prior synchronizeTracks call;
	 * without it the parse throws inside the try and downloadTrack returns false.
	 */
	private Gson gson;

	/**
	 * Both constructors open a TrackDatabase on the given context; they differ only in keeping a
	 * ProgressDialog or a TextView, and TripsSynchronizerThread uses the TextView form.
	 */
	public TripsSynchronizer(Context mContext, Handler handler, int synchronizeType,
			ProgressDialog progressDialog) {
		this.mContext = mContext;
		sqlManager = new TrackDatabase(mContext);
		this.handler = handler;
		this.progressDialog = progressDialog;
		this.synchronizeType = synchronizeType;
	}
	
	public TripsSynchronizer(Context mContext, Handler handler, int synchronizeType,
			TextView syncInfo) {
		this.mContext = mContext;
		sqlManager = new TrackDatabase(mContext);
		this.handler = handler;
		this.syncInfo = syncInfo;
		this.synchronizeType = synchronizeType;
	}
	
	/**
	 * Does nothing while the shared "synchronizing_with_cyvorio.pl" preference reads true.
	 */
	public void synchronizeTracks() {
		AppLogger.debug(TAG, "synchronizeTracks");
		// The flag lives in the default SharedPreferences, so every instance in the app sees it;
		// each return path below sets it back to false.
		boolean isSynchronizing = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("synchronizing_with_cyvorio.pl", false);
		if (!isSynchronizing) {
			// commit() writes synchronously, so the flag is stored before the network fetch
			// begins.
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("synchronizing_with_cyvorio.pl", true).commit();
			AppLogger.debug(TAG, "my trips url: "+MY_TRIPS_URL);
			StringBuffer fetchStringWithLogin = ServerClient.fetchTextWithLogin(mContext, MY_TRIPS_URL);
			String json = fetchStringWithLogin.toString();
			
			AppLogger.debug(TAG, "json before <<<<<: "+json);
			
			List<Session2> dbTracks = sqlManager.getAllTracks();
			
			AppLogger.debug(TAG, "tracks from db: "+dbTracks.size());
			
			// Version 1.0 makes Gson skip fields annotated with a higher @Since version;
			// downloadTrack reuses this instance.
			gson = new GsonBuilder().setVersion(1.0).create();
			
			Type collectionType;
			List<WsTripData> wsTrips = null;
			try {
				collectionType =  new TypeToken<List<WsTripData>>(){}.getType();
				wsTrips = gson.fromJson(json, collectionType);
			} catch (Exception e) {
				// A parse failure leaves wsTrips null, so the else branch runs and the method
				// still sends SYNCHRONIZATION_COMPLETED after OFFLINE and clears the flag.
				handler.sendEmptyMessage(TripsSynchronizerThread.OFFLINE);
			}
			
			if (wsTrips != null) {
				
				AppLogger.debug(TAG, "tracks from ws: "+wsTrips.size());
				
				// Download pass: runs for BOTH or DOWNLOAD and walks the server list against the
				// local tracks.
				if (synchronizeType == SyncMode.BOTH || synchronizeType == SyncMode.DOWNLOAD) {
					for (WsTripData wsTripData : wsTrips) {
						WsTrip wsTrip = wsTripData.getTrip();

						boolean synced = false;
						
						Long wstId = wsTrip.getId();
						// a track counts as synced when uuid, title or start time (within a minute) match
						for (Session2 track : dbTracks) {
							if (track.getUuid() != null && track.getUuid().equals(wsTrip.getUuid())) {
								AppLogger.debug(TAG, ">>>>>>>>>>> ten sam uid: "+wsTrip.getUuid());
								synced = true;
								break;
							}
							if (track.getName().equals(wsTrip.getTitle())) {
								AppLogger.debug(TAG, ">>>>>>>>>>> ten sama nazwa: "+wsTrip.getTitle());
								synced = true;
								break;
							}
							// Both times are divided by 1000 before comparing; e.g. 120000 and
							// 179000 give 120 and 179, a difference of 59, which counts as the
							// same track.
							if (Math.abs(track.getStartTime()/1000 - wsTrip.getStartPointTime()/1000) < 60) {
								AppLogger.debug(TAG, ">>>>>>>>>>> ten sam czas: "+track.getStartTime()/1000);
								synced = true;
								break;
							}
						}
						// Checked after the match loop, so a stop request ends this pass before
						// the next download; the upload pass is still entered but breaks on its
						// first track, and completion is still sent.
						if (stopProcessing) {
							break;
						}
						if (synced) {
							continue;
						}
						AppLogger.debug(TAG, "trasa nie zostala jeszcze zsynchronizowana");
						//trasy ws nie ma w db
						downloadTrack(wstId);
						// Reloads the local list so the upload pass below sees the imported trip,
						// which matches its server entry and is therefore not uploaded back.
						dbTracks = sqlManager.getAllTracks();
						// Losing the network returns early. SYNCHRONIZATION_COMPLETED is not sent,
						// and the preference is cleared so that a later pass runs.
						if (!ServerClient.isNetworkAvailable(mContext)) {
							handler.sendEmptyMessage(TripsSynchronizerThread.OFFLINE);
							PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("synchronizing_with_cyvorio.pl", false).commit();
							return;
						}
					}
				}
			
				// Upload pass: the same three match rules, applied from the local side against the
				// server list fetched at the start.
				if (synchronizeType == SyncMode.BOTH || synchronizeType == SyncMode.UPLOAD) {
					AppLogger.debug(TAG, "5");
					for (Session2 dbt : dbTracks) {
						Long dbtId = dbt.getId();
						boolean synced = false;
						for (WsTripData wsTripData : wsTrips) {
							WsTrip wsTrip = wsTripData.getTrip();
							if (dbt.getUuid() != null && dbt.getUuid().equals(wsTrip.getUuid())) {
								AppLogger.debug(TAG, ">>>>>>>>>>> ten sam uid: "+wsTrip.getUuid());
								synced = true;
								break;
							}
							if (dbt.getName().equals(wsTrip.getTitle())) {
								AppLogger.debug(TAG, ">>>>>>>>>>> ten sama nazwa: "+wsTrip.getTitle());
								synced = true;
								break;
							}
							if (Math.abs(dbt.getStartTime()/1000 - wsTrip.getStartPointTime()/1000) < 60) {
								AppLogger.debug(TAG, ">>>>>>>>>>> ten sam czas: "+dbt.getStartTime()/1000);
								synced = true;
								break;
							}
						}
						AppLogger.debug(TAG, "stopProcessing: "+stopProcessing);
						if (stopProcessing) {
							break;
						}
						if (synced) {
							continue;
						}
							AppLogger.debug(TAG, "trasa nie zostala jeszcze zsynchronizowana");
							// A false return does not stop the loop; only a lost network or a stop
							// request ends it early.
							uploadTrack(dbtId);
						    sqlManager.getAllTracks();
							if (!ServerClient.isNetworkAvailable(mContext)) {
								handler.sendEmptyMessage(TripsSynchronizerThread.OFFLINE);
								PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("synchronizing_with_cyvorio.pl", false).commit();
								return;
							}
					}
				}
			} else {
				AppLogger.debug(TAG, "wsTrips: "+wsTrips);
			}
			// Reached after both passes, after a stop request and after a null server list.
			handler.sendEmptyMessage(TripsSynchronizerThread.SYNCHRONIZATION_COMPLETED);
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("synchronizing_with_cyvorio.pl", false).commit();
		}
	}
	
	/**
	 * Fetches one trip by server id, reports its title as SYNCHRONIZATION_DOWNLOADING, gives it a
	 * uuid on the server if it has none, and imports it. Any exception in these steps returns
	 * false with no message.
	 */
	public boolean downloadTrack(long id) {
		AppLogger.debug(TAG, "downloadTrack: "+id);
		
		AppLogger.debug(TAG, "trip url: "+TRIP_URL);
		StringBuffer fetchStringWithLogin = ServerClient.fetchTextWithLogin(mContext, TRIP_URL+id);
		
		try {
			String tripString = fetchStringWithLogin.toString();
			// strip the wrapper around the trip object
			tripString = tripString.substring(8, tripString.length()-2);
			WsTrip wsTrip = gson.fromJson(tripString, WsTrip.class);
			AppLogger.debug(TAG, ">>> wsTrip title: "+wsTrip.getTitle());
			Bundle data = new Bundle();
			data.putString("title", wsTrip.getTitle());
			Message msg = new Message();
			msg.setData(data);
			msg.what=TripsSynchronizerThread.SYNCHRONIZATION_DOWNLOADING;
			
			handler.sendMessage(msg);
			
			// A trip without a uuid gets a random one, which is sent to the server before the
			// import, so both sides hold the same uuid and later passes match on it.
			if (wsTrip.getUuid() == null) {
				String uuid = UUID.randomUUID().toString();
				wsTrip.setUuid(uuid);
				ServerClient.fetchTextWithLogin(mContext, UPDATE_TRIP_UUID_URL+id+"/"+uuid);
			}
			
			sqlManager.importTrip(wsTrip);
			
		} catch (Exception e) {
			return false;
		}
		
		if (stopProcessing) {
			handler.sendEmptyMessage(TripsSynchronizerThread.SYNCHRONIZATION_DOWNLOADING);
		}
		
		return true;
	}
	
	/**
	 * Returns false only on ClientProtocolException or IOException. Other exceptions are logged and
	 * leave result empty, so the track is not marked but true is still returned.
	 */
	public boolean uploadTrack(long trackId) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		AppLogger.debug(TAG, ">>> upload track: "+trackId);
		// Visibility defaults to "PUBLIC" when the preference is unset; it and the hidden range
		// are passed into the JSON built below.
		String uploadStatus = prefs.getString("preferences_upload_status", "PUBLIC");
		int hiddenRange = PreferencesApplicationActivity.getUploadHiddenRange(mContext);
		
		Session2 track = sqlManager.getTrack(trackId);
		
		AppLogger.debug(TAG, ">>> upload track: "+track.getName());
		
		Bundle data = new Bundle();
		data.putString("title", track.getName());
		Message msg = new Message();
		msg.setData(data);
		msg.what=TripsSynchronizerThread.SYNCHRONIZATION_UPLOADING;
		
		handler.sendMessage(msg);
		
		StringBuilder builder = TripJsonBuilder.buildTripJson(sqlManager, track, uploadStatus, hiddenRange);
	
		String result = "";
		
		try {
			result = ServerClient.uploadTrip(mContext, sqlManager, UPLOAD_URL, builder, trackId, false);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e1) {
			AppLogger.debug("exception", e1.toString());
			e1.printStackTrace();
		}
		
		AppLogger.debug(TAG, "result >>>>>>>>: "+result);
		// The reply is compared case-insensitively; only "UPLOAD_OK" marks the track in the
		// database and on the object, so any other reply leaves it eligible for the next pass.
		if (result.equalsIgnoreCase("UPLOAD_OK")) {
			sqlManager.markUploaded(track);
			track.setUploaded(true);
		}
		
		// On a stop request the upload ends by sending SYNCHRONIZATION_COMPLETED, which hides the
		// info bar in TripsSynchronizerThread.
		if (stopProcessing) {
			handler.sendEmptyMessage(TripsSynchronizerThread.SYNCHRONIZATION_COMPLETED);
		}
		return true;
	}

	public boolean isStopProcessing() {
		return stopProcessing;
	}

	public void setStopProcessing(boolean stopProcessing) {
		this.stopProcessing = stopProcessing;
	}
	
}

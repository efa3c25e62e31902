/*
 * Uploads the activities the user ticked for one source. It picks the fragment's list and the
 * device type name from the source's class, fetches each selected activity's full session from the
 * source, and tags the session with the device type, the activity id as source id and a fresh
 * UUID. It then passes the session to TripUploader. After at least one upload it starts
 * ActivityLoaderThread so the list is reloaded and the uploaded items show as completed. Result
 * codes are 9 when nothing was selected, 6 on any exception, and 7 without a network.
 */
package pl.cyvorio.android.activity.fragment;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import pl.cyvorio.android.importer.ApiService;
import pl.cyvorio.android.importer.DeviceType;
import pl.cyvorio.android.importer.garmin.GarminService;
import pl.cyvorio.android.model.remote.ApiResult;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.remote.RemoteActivity;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.webservice.TripUploader;

/** 
 * Pobiera listę aktywności i jedna po drugiej wysyła je na serwer
 * (zgodnie z tym co zostało zaznaczone przez użytkownika).
 */
public final class ActivityUploadThread extends Thread {

	/** Kontekst aplikacji. */
	private Context context;
	/** Źródło danych. */
	private ApiService source;
	/** Parser JSON. */
	private Gson gson;
	/** Fragment zawierający UI importera. */
	final ImporterFragment fragment;
	/** Wskazanie na wątek UI. */
	private Handler handler;

	/**
	 * Inicjalizuje nowy obiekt tej klasy.
	 *  
	 * @param fragment fragment zawierający UI importera
	 * @param context kontekst aplikacji
	 * @param handler wskazanie na wątej UI
	 * @param source źródło danych dla aktywności (garmin, endomondo)
	 */
	public ActivityUploadThread(final ImporterFragment fragment, final Context context, final Handler handler, final ApiService source) {
		super();
		this.fragment = fragment;
		this.context = context;
		this.source = source;
		this.handler = handler;
		this.gson = new GsonBuilder().setVersion(1.0).create();
	}


	@Override
	public final void run() {
		if (ServerClient.isNetworkAvailable(context)) {

			try {
				boolean hasSelection = false;

				List<RemoteActivity> activities;
				String deviceType;
				// The list comes from the fragment, where ActivityLoaderThread stored it, so this
				// thread depends on a load having run first.
				if (source instanceof GarminService) {
					deviceType = DeviceType.GARMIN.name();
					activities = fragment.garminActivities;
				} else {
					deviceType =  DeviceType.ENDOMONDO.name();
					activities = fragment.endomondoActivities;
				}

				// export items in reverse order
				Collections.reverse(activities);

				// Collections.reverse works in place, so the fragment's own list stays reversed
				// until the reload below replaces it.
				for (final RemoteActivity activity : activities) {
					if (activity.isSelected()) {
						hasSelection = true;

						// fetch activity data
						ApiResult response = source.fetch(activity.getId());
						// The cast assumes that fetching a single activity returns a Session2 as
						// its data.
						Session2 session = (Session2) response.getData();
						session.setDeviceType(deviceType);
						// This source id is what ActivityLoaderThread later compares with activity
						// ids to mark the activity as completed.
						session.setSourceId(activity.getId());
						// A new random UUID is made on every upload, so uploading the same
						// activity twice sends two different UUIDs.
						session.setUuid(UUID.randomUUID().toString());

						// export single item
						new TripUploader(context).uploadTrack(session, false, fragment.progressDialog, handler);
					}
				}

				// The list is reloaded only after at least one selected activity was processed.
				// The reload reports to fragment.handler.
				if (!hasSelection) {
					handler.sendEmptyMessage(9);
				} else {
					// (re)load list
					new ActivityLoaderThread(fragment, context, fragment.handler, source).start();
				}


			} catch (final Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
			}

		} else {
			handler.sendEmptyMessage(7);
		}
	}
}

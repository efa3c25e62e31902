/*
 * Fetches the user's trip list from the server, parses it with Gson into WsTripData objects, then
 * fetches every activity from the given ApiService and marks as completed each activity whose id
 * equals some trip's source id. The marked list is stored on the ImporterFragment field for that
 * source, and the UI handler gets a result code: 3 for a GarminService source, 4 for any other
 * source, 5 when fetching or parsing fails, and 7 when there is no network. The match works
 * because ActivityUploadThread stores each uploaded activity's id as the session's source id.
 */
package pl.cyvorio.android.activity.fragment;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import pl.cyvorio.android.importer.ApiService;
import pl.cyvorio.android.importer.garmin.GarminService;
import pl.cyvorio.android.model.remote.ApiResult;
import pl.cyvorio.android.model.remote.RemoteActivity;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.webservice.model.WsTripData;

/**
 * Pobiera z serwera listę aktywności, aby następnie porównać ją z listą aktywności pobraną ze źródeł danych (garmin, endomondo). 
 * W rezultacie wiadomo, które z aktuwności były już importowane.
 */
public final class ActivityLoaderThread extends Thread {

	/** Kontekst aplikacji. */
	private Context context;
	/** Źródło aktywności. */
	private ApiService source;
	/** JSON parser. */
	private Gson gson;
	/** Wskazanie na fragment zawierający UI. */
	final ImporterFragment fragment;
	/** Url do listy aktywności na serwerze. */
	String tripsUrl = "https://www.tracksite.example/seam/resource/restv1/trips/mytripslist";
	/** Wskazanie na wątej UI. */
	private Handler handler;

	/**
	 * Inicjalizuje nowy obiekt tej klasy.
	 * 
	 * @param fragment wskazanie na fragment zawierający UI
	 * @param context kontekst aplikacji
	 * @param handler wskazanie na wątej UI
	 * @param source źródło danych dla aktywności (garmin, endomondo)
	 */
	public ActivityLoaderThread(final ImporterFragment fragment, final Context context, final Handler handler, final ApiService source) {
		super();

		this.fragment = fragment;
		this.context = context;
		this.source = source;
		this.handler = handler;
		// With setVersion(1.0), Gson skips fields whose @Since version is above 1.0.
		this.gson = new GsonBuilder().setVersion(1.0).create();
	}

	@Override
	public final void run() {
		if (ServerClient.isNetworkAvailable(context)) {

			try {
				AppLogger.debug("ImporterLoaderThread", "my trips url: " + tripsUrl);
				final String json = ServerClient.fetchTextWithLogin(context, tripsUrl).toString();
				List<WsTripData> wsTrips;
				// The inner catch turns any parse error into code 5 and returns at once, before
				// the activity source is contacted.
				try {
					final Type listType = new TypeToken<List<WsTripData>>() {
					}.getType();
					wsTrips = gson.fromJson(json, listType);
				} catch (final Exception e) {
					handler.sendEmptyMessage(5);
					return;
				}
				System.out.println("wsTrips: " + wsTrips.size());

				// The cast below assumes the source's fetchAll result carries a List of
				// RemoteActivity as its data.
				final ApiResult response = source.fetchAll();
				System.out.println("response: " + response.getStatus());
				List<RemoteActivity> remoteActivities = (List<RemoteActivity>) response.getData();

				// Every activity is compared with every trip. For example, 20 activities and 50
				// trips give 1000 comparisons. A null activity id would throw here, and the outer
				// catch would report it as code 5.
				for (final RemoteActivity activity : remoteActivities) {
					for (WsTripData l : wsTrips) {
						if (activity.getId().equals(l.getTrip().getSourceId())) {
							activity.markCompleted();
						}
					}
				}
				System.out.println("remoteActivities: " + remoteActivities.size());

				// Only GarminService instances count as the Garmin source, and every other
				// ApiService fills endomondoActivities. The list is stored before the message is
				// sent because the handler builds its adapter from that field.
				if (source instanceof GarminService) {
					fragment.garminActivities = remoteActivities;
					handler.sendEmptyMessage(3);
				} else {
					fragment.endomondoActivities = remoteActivities;
					handler.sendEmptyMessage(4);
				}

			} catch (final Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(5);
			}
		} else {
			handler.sendEmptyMessage(7);
		}
	}
}

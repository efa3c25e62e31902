/*
 * Shows a map of trips in the visible area and the detail of a trip picked from it. Once the map
 * is ready, loadVisibleTrips reads the visible bounds on the main thread and passes them to
 * MapBoundsTask. That task's background work calls fetchVisibleTrips, which downloads the trips in
 * that area and turns each one into a marker at its start point. Tapping a marker stores it and,
 * through the handler, starts TripDetailTask, which downloads that trip into tripJson.
 * showTripDetail then draws the trip's track as a polyline and lays an info overlay over the map
 * card. Map changes made after a download go through the handler.
 */
package pl.cyvorio.android.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.helper.BaseFragment;
import pl.cyvorio.android.helper.ActionBarProgress;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.webservice.model.WsGpsPoint;
import pl.cyvorio.android.webservice.model.WsTrip;
import pl.cyvorio.android.webservice.model.WsTripData;

@SuppressLint("SimpleDateFormat")
public class ExploreFragment extends BaseFragment implements OnMapReadyCallback {

	protected final String TAG = ExploreFragment.class.getSimpleName();

	/**
	 * Both formats are shared by every showTripDetail call; the distance keeps at most two
	 * decimals, so 5.678 is shown as "5.68" and 12.3 as "12.3".
	 */
	static final DecimalFormat distanceFormat = new DecimalFormat("##.##");
	static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	private View rootView;
	/**
	 * fetchVisibleTrips appends four coordinates to this url as path segments.
	 */
	String forAreaUrl = "https://www.tracker.example/seam/resource/restv1/trips/forarea";
	/**
	 * A marker's title, which holds the trip id, is appended to this prefix to build the detail
	 * url.
	 */
	String tripUrlPrefix = "https://www.tracker.example/seam/resource/restv1/trips/trip/";

	public static boolean active = false;
	public Long tripId = null;

	public GoogleMap map;
	private SupportMapFragment mapFragment;
	Polyline polyline; // current track displayed on map
	View overlayView;
	/**
	 * MapBoundsTask sets these to the corners of the most recently requested bounds.
	 */
	LatLng northeast, southwest;
	/**
	 * Each fetchVisibleTrips call replaces this list with a new one, and message 2 reads it.
	 */
	List<MarkerOptions> markerOptions;
	Marker selectedMarker;
	Menu menu;
	/**
	 * fetchTripDetail sets this to the raw detail response, and showTripDetail then replaces it
	 * with its trimmed form, so showTripDetail must run exactly once for each download.
	 */
	String tripJson = null;
	CardView mapCard;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The null check covers messages that arrive before onMapReady or after onDestroy
				// has cleared the map.
				if (map != null) {
					map.clear();
				}

				break;
			case 2:
				if (map != null) {
					for (MarkerOptions opt : markerOptions) {
						map.addMarker(opt);
					}
				}

				break;
			case 3:
				new MaterialDialog.Builder(activity)
						.content("Nie masz aktywnego połączenia internetowego")
						.positiveText("ZAMKNIJ").show();
				break;
				
			case 4:
				ActionBarProgress.setProgressVisible(activity, menu, true);
				if (map != null) {
					// Posting to the main looper means the detail task is created and executed
					// from the main thread.
					Handler mainHandler = new Handler(activity.getMainLooper());
					// load details of the trip behind the selected marker
					mainHandler.post(new Runnable() {
						public void run() {
							String tripUrl = tripUrlPrefix
									+ selectedMarker.getTitle();
							new TripDetailTask(ExploreFragment.this).execute(tripUrl);
						}
					});
				}
				break;
				
			case 5:
				initMap();
				break;
				
			case 6:
				if (map != null) {
					showTripDetail(ExploreFragment.this);
				}
				break;
			}
		};
	};

	static void fetchVisibleTrips(ExploreFragment fragment, Double topLat, Double topLon,
			Double bottomLat, Double bottomLon) {
		// Example: a top corner of 52.4, 21.1 and a bottom corner of 52.2, 20.9 give forAreaUrl
		// followed by "/52.4/21.1/52.2/20.9".
		String url = fragment.forAreaUrl + "/" + topLat + "/" + topLon + "/" + bottomLat
				+ "/" + bottomLon;

		AppLogger.debug(fragment.TAG, "url: " + url);
		// Runs on MapBoundsTask's background thread.
		String json = ServerClient.fetchTextWithLogin(fragment.activity, url).toString();

		Gson gson = new GsonBuilder().setVersion(1.0).create();

		List<WsTripData> tracks = null;
		try {
			Type collectionType = new TypeToken<List<WsTripData>>() {
			}.getType();
			tracks = gson.fromJson(json, collectionType);
		} catch (Exception e) {
			// A parse failure shows the no-connection dialog and leaves tracks null; the map is
			// still cleared below, and no markers are added.
			fragment.handler.sendEmptyMessage(3);
		}

		// The clear request is sent before any markers are built. Both requests go through the
		// same handler in order, so the old markers and track are removed before the new markers
		// arrive.
		fragment.handler.sendEmptyMessage(0);
		try {
			fragment.markerOptions = new ArrayList<MarkerOptions>();
			List<WsTrip> trips = new ArrayList<WsTrip>();
			if (tracks != null) {
				AppLogger.debug(fragment.TAG, "tracks from ws: " + tracks.size());

				for (WsTripData trackData : tracks) {

					WsTrip trip = trackData.getTrip();
					trips.add(trip);

					LatLng latLng = new LatLng(trip.getStartPointLatitude(), trip
							.getStartPointLongitude());

					MarkerOptions opt = new MarkerOptions()
							.position(latLng)
							.title(trip.getId().toString())
							.snippet(trip.getId().toString())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.map_pin_8x16));

					fragment.markerOptions.add(opt);
				}
				// An empty result sends only the clear message, which leaves an empty map.
				if (tracks.size() > 0) {
					fragment.handler.sendEmptyMessage(2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on TripDetailTask's background thread; it only stores the raw text, and message 6 hands
	 * the drawing to the handler.
	 */
	static void fetchTripDetail(ExploreFragment fragment, String url) {
		AppLogger.debug(fragment.TAG, "url: " + url);
		fragment.tripJson = ServerClient.fetchTextWithLogin(fragment.activity, url).toString();

		fragment.handler.sendEmptyMessage(6);
	}

	/**
	 * Called from handler message 6. It first removes the previous polyline and overlay so only
	 * one trip is shown at a time. It then parses tripJson, draws its points as a blue polyline if
	 * there are any, and fills a new overlay with the trip's user, start time, activity, distance,
	 * duration and avatar. Any exception is printed and ends the drawing; for example, a response
	 * shorter than ten characters makes the substring throw. The progress indicator is hidden at
	 * the end in either case.
	 */
	static void showTripDetail(ExploreFragment fragment) {
		ActionBarProgress.setProgressVisible(fragment.activity, fragment.menu, true);
		if (fragment.polyline != null) {
			fragment.polyline.remove();
		}
		fragment.mapCard.removeView(fragment.overlayView);

		try {
			// add track to map
			if (fragment.tripJson != null) {

				Gson gson = new GsonBuilder().setVersion(1.0).create();

				// cut off the characters wrapping the trip object
				fragment.tripJson = fragment.tripJson.substring(8, fragment.tripJson.length() - 2);

				AppLogger.debug(fragment.TAG, "trackDataJsonInput: " + fragment.tripJson);
				WsTrip wsTrip = gson.fromJson(fragment.tripJson, WsTrip.class);
				AppLogger.debug(fragment.TAG, ">>> wsTrip title: " + wsTrip.getTitle()
						+ ", user: " + wsTrip.getUserName());

				PolylineOptions opt = new PolylineOptions();
				// A trip without points still gets the overlay; only the line is skipped.
				if (wsTrip.getPoints() != null && !wsTrip.getPoints().isEmpty()) {

					for (WsGpsPoint latLng : wsTrip.getPoints()) {
						opt.add(new LatLng(latLng.getLat().doubleValue(), latLng.getLon().doubleValue()));
					}
					opt.color(Color.BLUE);
					opt.width(4);

					fragment.polyline = fragment.map.addPolyline(opt);
				}
				fragment.overlayView = View.inflate(fragment.activity,
						R.layout.fragment_explore_overlay, null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				fragment.overlayView.setLayoutParams(params);

				fragment.mapCard.addView(fragment.overlayView);
				TextView userName = (TextView) fragment.overlayView
						.findViewById(R.id.exploreOverlay_userName);
				userName.setText(wsTrip.getUserName());

				TextView startDate = (TextView) fragment.overlayView
						.findViewById(R.id.exploreOverlay_start_date);
				startDate.setText(dateFormat.format(wsTrip.getStartPointTime()));

				TextView activity = (TextView) fragment.overlayView
						.findViewById(R.id.exploreOverlay_activity);
				activity.setText(wsTrip.getActivityKind() + ", "
						+ wsTrip.getActivity());

				TextView distance = (TextView) fragment.overlayView
						.findViewById(R.id.exploreOverlay_distance);
				distance.setText(distanceFormat.format(wsTrip.getDistance()));

				TextView duration = (TextView) fragment.overlayView
						.findViewById(R.id.exploreOverlay_duration);
				duration.setText(wsTrip.getFormattedDuration());

				// avatar image
				ImageView icon = (ImageView) fragment.overlayView
						.findViewById(R.id.exploreOverlay_avatar);
				String iconUrl = wsTrip.getAvatarUrl() + "&width=80";
				AQuery imageLoader = new AQuery(fragment.overlayView);
				imageLoader.id(icon).progress(fragment)
						.image(iconUrl, true, true, 0, 0, new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
								imageView.setImageBitmap(bitmap);
							}
						});

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Hides the indicator shown at the start, whether or not the drawing succeeded.
		ActionBarProgress.setProgressVisible(fragment.activity, fragment.menu, false);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_explore, container, false);
		mapCard = (CardView) rootView.findViewById(R.id.layoutExploreMap);

		AnalyticsTracker aTracker = AnalyticsTracker.getInstance((Context) activity);
		aTracker.sendEvent("pl.cyvorio.android.fragment.FragmentExplore", "Explore",
				null);

		try {
			// Initialises the map classes, such as the marker icon factory, before any map work; a
			// failure is only printed.
			MapsInitializer.initialize(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The map is set up through message 5 only when the services are available and a network
		// is present. Otherwise a dialog or a toast is shown, and the map stays unset, so every
		// handler map step is skipped. The default case shows the numeric status in the toast.
		switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())) {
		case ConnectionResult.SUCCESS:
			if (ServerClient.isNetworkAvailable(activity)) {
				handler.sendEmptyMessage(5);
			} else {
				handler.sendEmptyMessage(3);
			}
			break;
		case ConnectionResult.SERVICE_MISSING:
			Toast.makeText(getActivity(), "SERVICE MISSING", Toast.LENGTH_SHORT).show();
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			Toast.makeText(getActivity(), "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(
					getActivity(),
					String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())),
					Toast.LENGTH_SHORT).show();
		}

		return rootView;
	}

	/**
	 * Looks up the map fragment once and requests the map asynchronously; later calls do nothing
	 * while mapFragment is set, so the call from onMapReady does not request the map again.
	 * onDestroy clears mapFragment, so a new view requests the map anew.
	 */
	final void initMap() {
		try {
			System.out.println("initMap");
			// Do a null check to confirm that we have not already instantiated the map.
            if (mapFragment == null) {
                // Try to obtain the map from the SupportMapFragment.
                mapFragment = (SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map = googleMap;

		// set map mode
		this.map.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
		this.map.setMyLocationEnabled(true);

		// set initial camera position
		LatLng initialPosition = new LatLng(52.3, 21.);
		CameraUpdate cameraUpdate;
		cameraUpdate = CameraUpdateFactory.newLatLngZoom(initialPosition, 9f);
		this.map.moveCamera(cameraUpdate);

		// Returning true consumes the click, so the map's default camera move and info window do
		// not happen.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {

				ActionBarProgress.setProgressVisible(activity, menu, true);

				ExploreFragment.this.selectedMarker = marker;

				// This thread only sends message 4, so the detail download itself is still started
				// from the main thread.
				Thread montage = new Thread(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(4);
					}
				});
				montage.start();

				return true;
			}
		});
		
		initMap();

		loadVisibleTrips();
	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		this.menu = menu;

		android.view.MenuItem refresh = menu.add(1, 1, 1, "odśwież");

		refresh
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						ActionBarProgress.setProgressVisible(activity, ExploreFragment.this.menu, true);
						// refresh visible list

						Thread montage = new Thread(new Runnable() {
							public void run() {
								if (ServerClient.isNetworkAvailable(activity)) {
									loadVisibleTrips();
								} else {
									handler.sendEmptyMessage(3);
								}

							}
						});
						montage.start();

						return false;
					}
				});
		refresh.setIcon(R.drawable.ic_menu_refresh);
		MenuItemCompat.setShowAsAction(refresh, 2);
	}

	/**
	 * Can be called from any thread, because the bounds are read and MapBoundsTask is started from
	 * a task posted to the main looper. When the map is still null, nothing is loaded.
	 */
	final void loadVisibleTrips() {

		ActionBarProgress.setProgressVisible(activity, menu, true);

		if (map != null) {

			Handler mainHandler = new Handler(activity.getMainLooper());
			// read the visible map area on the main thread, then load its trips
			mainHandler.post(new Runnable() {
				public void run() {

					LatLngBounds latLngBounds = map
							.getProjection().getVisibleRegion().latLngBounds;

					new MapBoundsTask(ExploreFragment.this).execute(latLngBounds);

				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Clearing both makes the handler's null checks skip map work and lets initMap request a
	    // fresh map for a new view.
	    mapFragment = null;
	    map = null;
	    System.out.println("destroy");
	}
}

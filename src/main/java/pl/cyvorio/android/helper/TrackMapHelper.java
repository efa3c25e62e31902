/*
 * Builds and drives the Google map on a workout screen. The map container, map view, map and
 * recorded polyline live in static fields of WorkoutSharedData, so one map view is reused until
 * removeSharedMapView clears it. setupMapView attaches that view, creating it with a MapFragment
 * (or a text message when external storage is not mounted), and inflates an overlay whose buttons
 * toggle section markers, satellite mode and gestures. The other methods move the camera, extend
 * the recorded polyline, load a planned second route and point an arrow at its next point, and
 * render section markers as bitmaps. createSectionMarkers must run before setupMapView for the
 * section button to appear, and most map calls assume WorkoutSharedData.map is already set.
 */
package pl.cyvorio.android.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.fragment.MapFragment;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Waypoint;
import pl.cyvorio.android.overlay.ArrowOverlay;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.DeviceUtils;
import pl.cyvorio.android.tracking.GeoDistance;
import pl.cyvorio.android.tracking.VincentyInverse;

public class TrackMapHelper {
	
	private static final AtomicInteger idGenerator = new AtomicInteger(1);

	protected final String tag = TrackMapHelper.class.getSimpleName();
	
	/** Konfiguracja - czy markery z danymi odcinkow sa widoczne */
	boolean sectionMarkersVisible = false;
	/** Konfiguracja - czy mapa jest w trybie satelitarnym */
	boolean satelliteMode = false;
	/** Konfiguracja - czy mapa jest mozliwa do przesuwania na boki */
	boolean mapMovable = false;
	/** obiekt nakladki z przyciskami do sterowania mapa */
	View overlayView;
	/** planowana w trakcie sesji trasa dla obecnej sesji */
	private List<GeoPoint> secondPath;
	/** obiekt tworzonej linii i wrzucanie jej na mape */
	private Polyline secondPathPolyline;
	/** Oznaczenia graficzne kilometrow */
	List<MarkerOptions> sectionMarkerOptions;
	/** Markery odcinkow dodane do mapy */
	List<Marker> sectionMarkers;
	/** obiekt reprezentujacy strzalke postepu */
	private ArrowOverlay tripStats;
	/** Odcinki trasy */
	private List<Waypoint> sections;
	/** Zmienna przechowujaca poziom przyblizenia mapy */
	private float zoomLevel;
	/** Zmienna przechowujaca dlugosc trasy */
	private double trackLength;
	
	/** indeks punktu drugiej trasy, od ktorego zaczyna sie szukanie nastepnego punktu */
	private int nextPointIndex = 0;
	/** odleglosc progowa (w km) do punktu drugiej trasy */ 
	private double pointThreshold = 0.05f;
	/**
	 * Set only when setupMapView has to build a new map view; it stays null when an existing
	 * shared view is reused.
	 */
	private MapFragment mapFragment;
	private boolean initialized = false;
	/**
	 * Location where the camera was last centred; moveCameraTo measures the 60 m recentre
	 * threshold from here, not from the previous fix.
	 */
	private Location lastLocation;
	/** otrzymany kontekst */
	Context context;

	/**
	 * The stored zoom preference is truncated to an int before being kept as a float. The context
	 * must be a FragmentActivity, because setupMapView casts it to reach the fragment manager and
	 * the screen height.
	 */
	public TrackMapHelper(final Context context) {
		this.context = context;
		zoomLevel = AppPreferences.getMapZoom(context).intValue();
	}
	
	/**
	 * Clearing mapView makes the next setupMapView build a fresh view and fragment; mapContainer
	 * itself keeps its old reference.
	 */
	public static void removeSharedMapView() {
		if(WorkoutSharedData.mapContainer != null) {
			WorkoutSharedData.mapContainer.removeView(WorkoutSharedData.mapView);
			WorkoutSharedData.mapView = null;
		}
	}
	
	/** Metoda inicjalizujaca okno mapy */
	@SuppressLint("NewApi")
	public final void attachMapView(final ViewGroup mapHolder, final boolean isRunning) {
		// Passes ignoreSizePreferences as false, so the control overlay is always inflated on this
		// path.
		setupMapView(mapHolder, false, isRunning);
	}
		
	/**
	 * mapHolder must be a CardView, because the cast stores it as the shared container; the
	 * overlay is also added to mapHolder.
	 */
	public final void setupMapView(final ViewGroup mapHolder, boolean ignoreSizePreferences, final boolean isRunning) {
		AppLogger.debug(tag, "setupWorkoutMapView(), WorkoutSharedData.mapView: " + WorkoutSharedData.mapView);
		WorkoutSharedData.mapContainer = (CardView)mapHolder;
		AppLogger.debug(tag, "0");
		if (WorkoutSharedData.mapView == null) {
			AppLogger.debug(tag, "a");
			WorkoutSharedData.mapView = new LinearLayout(this.context);
			AppLogger.debug(tag, "b");
			WorkoutSharedData.mapView.setOrientation(LinearLayout.HORIZONTAL);
			AppLogger.debug(tag, "c");
			WorkoutSharedData.mapView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			AppLogger.debug(tag, "1");
			// bez dostepnego fragmentu mapy wyswietlany jest komunikat o problemie
			mapFragment = MapFragment.newInstance();
			if(MapFragment.isExternalStorageMounted()) {
				AppLogger.debug(tag, "2");
				// A fixed id is needed because the fragment transaction looks up its container
				// view by id.
				WorkoutSharedData.mapView.setId(257);
				AppLogger.debug(tag, "3");
				FragmentTransaction transaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
				AppLogger.debug(tag, "4");
				transaction.add(WorkoutSharedData.mapView.getId(), mapFragment);
				AppLogger.debug(tag, "5");
				transaction.commit();
				AppLogger.debug(tag, "6");
			} else {
				AppLogger.debug(tag, "7");
				// Fallback when no map fragment is added: a white panel half the screen height
				// with a centred message.
				WorkoutSharedData.mapView.setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.getScreenHeight((FragmentActivity)context)/2));
				// setBackground is missing on older platforms; the NoSuchMethodError is swallowed
				// and the colour set next still applies.
				try {
					WorkoutSharedData.mapView.setBackground(null);
				} catch (NoSuchMethodError e) { }
				WorkoutSharedData.mapView.setBackgroundColor(Color.WHITE);
				AppLogger.debug(tag, "8");
				WorkoutSharedData.mapView.setGravity(Gravity.CENTER);
				RobotoTextView mapError = new RobotoTextView(this.context);
				AppLogger.debug(tag, "9");
				mapError.setText("Wystąpił problem z Usługami Google Play...");
				WorkoutSharedData.mapView.addView(mapError);
			}
			AppLogger.debug(tag, "10");
		} else {
			System.out.println("WorkoutSharedData.mapView: "+WorkoutSharedData.mapView);
		}
		
		// addView throws IllegalStateException when the reused shared view still has a parent from
		// an earlier screen; the view is then detached and added once more, and any second failure
		// is only printed.
		try {
			WorkoutSharedData.mapContainer.addView(WorkoutSharedData.mapView);
		} catch ( final IllegalStateException e ) {
		    // widok mapy ma juz rodzica - odlacz go i dodaj ponownie
		    final ViewGroup parent = (ViewGroup) WorkoutSharedData.mapView.getParent();
		    if ( null != parent ) {
		        parent.removeView( WorkoutSharedData.mapView );
		    }
		    try {
		    	WorkoutSharedData.mapContainer.addView(WorkoutSharedData.mapView);
		    } catch ( final Exception e2 ) {
		        e2.printStackTrace();
		    }
		}

		// dla API < 16 dodatkowy pusty widok nad mapa
		if (Build.VERSION.SDK_INT < 16) {
			final ImageView fabric_map = new ImageView(this.context);
			fabric_map.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mapHolder.addView(fabric_map);
		}
		
		// When ignoreSizePreferences is true, no overlay is built and the button fields and
		// listeners are left untouched.
		if (!ignoreSizePreferences) {
			overlayView = View.inflate(this.context, R.layout.map_options_overlay,
					null);
			overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// These RelativeLayout params replace the ones set just above, so that addRule can
			// later pin the overlay to the bottom.
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			overlayView.setLayoutParams(layoutParams);

			// While recording, 75 dp of bottom padding is reserved; at density 2.0 that gives 150
			// px. The same padding is applied to the map only if it already exists, keeping the
			// zoom controls above that strip.
			if(isRunning){
				final int paddingInDp = 75;
				final Resources r = this.context.getResources();
				final int paddingInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingInDp, r.getDisplayMetrics());
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			    overlayView.setPadding(0, 0, 0, paddingInPx);
			    
			    if(WorkoutSharedData.map != null) {
			    	WorkoutSharedData.map.getUiSettings().setZoomControlsEnabled(true);
			    	WorkoutSharedData.map.setPadding(0, 0, 0, paddingInPx);
			    }
			    
			}
			mapHolder.addView(overlayView);
			
			//show section track markers button
			final LinearLayout section_track_markers_overlay_bg = (LinearLayout) overlayView
					.findViewById(R.id.button_trackdetails_showHideSectionTrackMarkersOverlay_bg);
			// The section button and its background are shown only when createSectionMarkers has
			// already produced at least one option.
			if(sectionMarkerOptions!=null && sectionMarkerOptions.size()>0)
				section_track_markers_overlay_bg.setVisibility(View.VISIBLE);
			
			final ImageButton section_track_markers_overlay = (ImageButton) overlayView
					.findViewById(R.id.button_trackdetails_showHideSectionTrackMarkersOverlay);
			// Hiding removes every added marker; showing creates a new Marker list from
			// sectionMarkerOptions, so markers are rebuilt each time. Color.alpha(255) is the
			// alpha byte of 255, which is 0, so the background becomes fully transparent, while
			// the active state uses a semi-transparent tint.
			section_track_markers_overlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					AnalyticsTracker.getInstance(TrackMapHelper.this.context).sendEvent("pl.cyvorio.android.TrackDetailsActivity", "Change section markers", null);
					if (sectionMarkersVisible) {
						for (final Marker m : sectionMarkers)
							m.remove();
						sectionMarkersVisible = false;
						Toast.makeText(TrackMapHelper.this.context, "Wyłączone wyświetlanie informacji o odcinkach trasy",
								Toast.LENGTH_SHORT).show();
						overlayView.findViewById(R.id.button_trackdetails_showHideSectionTrackMarkersOverlay_bg).setBackgroundColor(Color.alpha(255));
					} else {
						sectionMarkers = new ArrayList<Marker>();
						for (final MarkerOptions o : sectionMarkerOptions){
							final Marker m = WorkoutSharedData.map.addMarker(o);
							sectionMarkers.add(m);
						}
						sectionMarkersVisible = true;
						Toast.makeText(TrackMapHelper.this.context, "Włączone wyświetlanie informacji o odcinkach trasy",
								Toast.LENGTH_SHORT).show();
						overlayView.findViewById(R.id.button_trackdetails_showHideSectionTrackMarkersOverlay_bg).setBackgroundColor(Color.argb(120, 133, 162, 50));
					}
				};
			});
			if(sectionMarkerOptions!=null && sectionMarkerOptions.size()>0)
				section_track_markers_overlay.setVisibility(View.VISIBLE);
	
			//change map mode
			final ImageButton change_mapmode = (ImageButton) overlayView
					.findViewById(R.id.button_trackdetails_mapmode);
			// Switches between hybrid and normal map types, with the same transparent versus
			// tinted background as the section button.
			change_mapmode.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					AnalyticsTracker.getInstance(TrackMapHelper.this.context).sendEvent("pl.cyvorio.android.TrackDetailsActivity", "Change map type", null);
					if (!satelliteMode) {
						WorkoutSharedData.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						satelliteMode = true;
						Toast.makeText(TrackMapHelper.this.context, "Włączony widok satelitarny",
								Toast.LENGTH_SHORT).show();
						overlayView.findViewById(R.id.button_trackdetails_mapmode_bg).setBackgroundColor(Color.argb(120, 133, 162, 50));
					} else {
						WorkoutSharedData.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						satelliteMode = false;
						Toast.makeText(TrackMapHelper.this.context, "Wyłączony widok satelitarny",
								Toast.LENGTH_SHORT).show();
						overlayView.findViewById(R.id.button_trackdetails_mapmode_bg).setBackgroundColor(Color.alpha(255));
					}
				};
			});
	
			//move map
			final ImageButton move_map = (ImageButton) overlayView
					.findViewById(R.id.button_trackdetails_movemap);
			// Enables or disables all map gestures; mapMovable also stops moveCameraTo and
			// drawPathTo from recentring the camera while the user pans.
			move_map.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					AnalyticsTracker.getInstance(TrackMapHelper.this.context).sendEvent("pl.cyvorio.android.TrackDetailsActivity", "Change map control", null);
					if (!mapMovable) {
						WorkoutSharedData.map.getUiSettings().setAllGesturesEnabled(true);
						mapMovable = true;
						Toast.makeText(TrackMapHelper.this.context, "Włączone przesuwanie mapy",
								Toast.LENGTH_SHORT).show();
						overlayView.findViewById(R.id.button_trackdetails_movemap_bg).setBackgroundColor(Color.argb(120, 133, 162, 50));
					} else {
						WorkoutSharedData.map.getUiSettings().setAllGesturesEnabled(false);
						mapMovable = false;
						Toast.makeText(TrackMapHelper.this.context, "Wyłączone przesuwanie mapy",
								Toast.LENGTH_SHORT).show();
						overlayView.findViewById(R.id.button_trackdetails_movemap_bg).setBackgroundColor(Color.alpha(255));
					}
				};
			});
		}
	}
	
	/**
	 * Does nothing while the map is movable. The condition below amounts to lastLocation != null
	 * && !moveToHome: the first fix, or a request to go home, centres the map at the preferred
	 * zoom. Otherwise the camera is only panned when the fix is more than 60 m from lastLocation;
	 * distanceBetween is in km, so 0.045 km (45 m) is ignored and 0.07 km (70 m) moves the camera.
	 * Any exception is printed and swallowed.
	 */
	public final void moveCameraTo(final Location point, final boolean moveToHome) {
		try {
			final LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
			if (!mapMovable)
			{
				if (lastLocation != null && (lastLocation == null || !moveToHome)) {
					// kamera przesuwana dopiero po zmianie lokalizacji o wiecej niz 60 m
					if (GeoDistance.distanceBetween(lastLocation, point) * 1000.0 > 60.0 || lastLocation == null) {
						lastLocation = point;
						final CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
						WorkoutSharedData.map.moveCamera(center);
					}
				} else{
					lastLocation = point;
					final CameraUpdate zoom = 
						CameraUpdateFactory.newLatLngZoom(latLng, AppPreferences.getMapZoom(this.context).intValue());
					WorkoutSharedData.map.moveCamera(zoom);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scans the second route from nextPointIndex. A point is skipped when the user is nearer the
	 * following point, or when it lies within pointThreshold. The first point that is farther than
	 * the threshold yet closer than its successor becomes the target, and nextPointIndex only
	 * moves forward. Example: point 3 at 0.2 and point 4 at 0.3 gives target 3; point 3 at 0.03
	 * and point 4 at 0.1 skips point 3. If no point qualifies, the last point visited is used.
	 */
	public final void updateRouteProgress(final Location currentPoint) {
		// aktualizacja strzalki wskazujacej kierunek do nastepnego punktu drugiej trasy
		if (secondPath != null && secondPath.size() > 0) {
			try {
				final double threshold = pointThreshold;
				double distance, distanceToNextPoint;
				GeoPoint routePoint = null, nextRoutePoint = null;
				for (int index = nextPointIndex;
						index < secondPath.size(); index++) {
					routePoint = secondPath.get(index);
					
					// kolejny punkt trasy, o ile istnieje
					if(index+1<secondPath.size()) {
						nextRoutePoint = secondPath.get(index+1);
					} else nextRoutePoint = null;
					
					// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees; for example
					// 52229676 becomes 52.229676.
					distance = GeoDistance.haversineDistance(currentPoint.getLatitude(),
							currentPoint.getLongitude(), routePoint.getLatitudeE6()/1E6,
							routePoint.getLongitudeE6()/1E6);
					// The last point has no successor; Double.MAX_VALUE means it can never be
					// skipped for being farther than the next point.
					if(nextRoutePoint !=null) distanceToNextPoint = GeoDistance.haversineDistance(currentPoint.getLatitude(),
							currentPoint.getLongitude(), nextRoutePoint.getLatitudeE6()/1E6,
							nextRoutePoint.getLongitudeE6()/1E6);
					else distanceToNextPoint = Double.MAX_VALUE;
					
					System.out.println(index+" - distance: "+distance+", distanceToNextPoint: "+distanceToNextPoint);
					  
					if (distance > distanceToNextPoint) {
						System.out.println("jestes przed poprzenim punktem drugiej trasy");
					}
					else if (distance > threshold) {
						nextPointIndex = index;
						break;
					}
				}
				
				System.out.println("::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
					
				// The arrow points from the current fix to the chosen route point; the caption and
				// label are then set to fixed strings.
				final float bearing = 
				VincentyInverse.initialBearing(currentPoint.getLatitude(), currentPoint.getLongitude(),
					routePoint.getLatitudeE6()/1E6, routePoint.getLongitudeE6()/1E6);
				
				System.out.println("::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
				tripStats.setBearing(bearing);
				tripStats.setCaption("00:00:00");
				tripStats.setLabel("0km");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the planned route and its distance, then draws it as a 4 px polyline with colour
	 * 0xFF0000FF. nextPointIndex is not reset here. An empty route draws nothing and leaves any
	 * earlier polyline reference unchanged.
	 */
	public final void loadSecondPath(final TrackDatabase trackDatabase, final Long trackId) {
		AppLogger.debug(tag, ">>>>>>>>>>>>>> loadSecondPathData <<<<<<<<<<<<");
		// populacja punktów trasy:
		secondPath = trackDatabase.getTrackGeoPoints(trackId);
		trackLength = trackDatabase.getTrack(trackId).getDistance();
		final PolylineOptions pathOpts = new PolylineOptions();
		if (!secondPath.isEmpty()) {
			for (final GeoPoint p : secondPath) {
				pathOpts.add(new LatLng(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6));
			}
			pathOpts.color(0xFF0000FF).width(4);
			secondPathPolyline = WorkoutSharedData.map.addPolyline(pathOpts);
		}
	}
	
	/**
	 * Only the polyline is removed; secondPath stays loaded, so updateRouteProgress keeps steering
	 * toward it.
	 */
	public final void removeSecondPath() {
		AppLogger.debug(tag, ">>>>>>>>>>>>>> removeSecondPathData <<<<<<<<<<<<");
		secondPathPolyline.remove();
	}
	
	/** Metoda rysujaca trase z listy punktow */
	public final void drawPath(final List<GeoPoint> path) {
		// With a null location, only the initial fill runs and the camera does not move.
		drawPathTo(path, null);
	}

	/** Metoda dorysowujaca punkty trasy i opcjonalnie biezaca lokalizacje */
	public final void drawPathTo(final List<GeoPoint> path, final Location location) {
		// The stored path is copied in only while the polyline has no points, so repeated calls do
		// not duplicate it. A given location is then appended and pushed back with setPoints.
		final List<LatLng> points = WorkoutSharedData.polyline.getPoints();
		if (points.size() == 0 && path.size() > 0) {
			for (final GeoPoint p : path) {
				points.add(new LatLng(p.getLatitudeE6() / 1E6 , p.getLongitudeE6() / 1E6));
				WorkoutSharedData.polyline.setPoints(points);
			}
		}
		if (location != null) {
			points.add(new LatLng(location.getLatitude(), location.getLongitude()));
			WorkoutSharedData.polyline.setPoints(points);
			// Unlike moveCameraTo, this recentres on every appended location, with no 60 m
			// threshold and no zoom change.
			if (!mapMovable) {
				final CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location
						.getLongitude()));
				WorkoutSharedData.map.moveCamera(center);
			}
		}
	}
	
	/**
	 * Static, so it can be used without a helper instance. It ignores mapMovable and does nothing
	 * when the map or location is null.
	 */
	public static void centerCamera(final Location location) {
		if(WorkoutSharedData.map != null && location != null) {
			final CameraUpdate center = CameraUpdateFactory.newLatLng(
				new LatLng(location.getLatitude(),location.getLongitude())
			);
			WorkoutSharedData.map.moveCamera(center);
		}
	}
	
	/**
	 * Builds one 35x27 dp marker bitmap per waypoint: the drawable background, the name plus "km"
	 * on the first line, then either the code (outdoor activities, 10 dp text) or the symbol plus
	 * "km/h" (7 dp text). Each call replaces sectionMarkerOptions; nothing is added to the map
	 * until the overlay button is pressed.
	 */
	public final void createSectionMarkers(final String activity,final List<Waypoint> list_waypoint) {
		final Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		final Paint paint_sectionNumber = new Paint();
		paint_sectionNumber.setStrokeWidth(10);
		paint_sectionNumber.setARGB(255, 0, 0, 0);
		paint_sectionNumber.setTextSize(dpToPx(10));
		paint_sectionNumber.setAntiAlias(true);
		paint_sectionNumber.setTypeface(Typeface.SANS_SERIF);
		
		final Paint paint_sectionValue = new Paint();
		paint_sectionValue.setStrokeWidth(10);
		paint_sectionValue.setARGB(255, 0, 0, 0);
		paint_sectionValue.setTextSize(dpToPx(7));
		paint_sectionValue.setAntiAlias(true);
		paint_sectionValue.setTypeface(Typeface.SANS_SERIF);
	
		sectionMarkerOptions = new ArrayList<MarkerOptions>();
		for ( Waypoint sectionWaypoint : list_waypoint) {
			
			// Bitmap.createBitmap returns a mutable bitmap, which the Canvas below needs in order
			// to draw on it.
			final Bitmap bmp = Bitmap.createBitmap(dpToPx(35).intValue(), dpToPx(27).intValue(), conf); // this creates a MUTABLE bitmap
			final Canvas bmp_canvas = new Canvas(bmp);
			
			final Bitmap image_bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.km_marker_35x27);
			bmp_canvas.drawBitmap(image_bmp, 0,  0, null);
			
			final int space = 0;
			final int padding = 0;
			
			int startXCoordinate = dpToPx(space).intValue();
			int startYCoordinate = dpToPx(padding).intValue();
			
			bmp_canvas.drawText(sectionWaypoint.getName() + "km", startXCoordinate + dpToPx(3).intValue() ,
				startYCoordinate + dpToPx(10).floatValue(), paint_sectionNumber);
			if(ActivityTypeChecker.isOutdoorActivity(activity))// gdy aktywnosc na zewnatrz 
				bmp_canvas.drawText(sectionWaypoint.getCode(), startXCoordinate + dpToPx(3).intValue(), startYCoordinate + dpToPx(24).floatValue(), 
					paint_sectionNumber);
			else
				bmp_canvas.drawText(sectionWaypoint.getSymbol() + "km/h", startXCoordinate + dpToPx(2).intValue(), startYCoordinate + dpToPx(22).floatValue(), 
					paint_sectionValue);
			
			// An anchor of 0.5, 0.5 centres the bitmap on the waypoint instead of standing it on
			// its bottom edge.
			sectionMarkerOptions.add(new MarkerOptions().position(sectionWaypoint.getPosition()).icon(BitmapDescriptorFactory.fromBitmap(bmp)).anchor((float)0.5,(float)0.5));
		
		}
	}
	
	/**
	 * Adds 0.5 so that callers using intValue get rounding instead of truncation; for example 35
	 * dp at density 1.5 gives 52.5 + 0.5 = 53 px. Callers using floatValue keep the extra 0.5.
	 */
	private Float dpToPx(final float dp) {
		// dp - density independent pixels
		final float scale = context.getResources().getDisplayMetrics().density;
		return dp * scale + 0.5f;
	}
	
	/**
	 * Returns null until setupMapView has built a new view, and removeSharedMapView does not clear
	 * it.
	 */
	public final MapFragment getMapFragment() {
		return mapFragment;
	}
}

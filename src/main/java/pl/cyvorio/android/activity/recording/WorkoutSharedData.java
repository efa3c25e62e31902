package pl.cyvorio.android.activity.recording;

import android.location.Location;
import android.support.v7.widget.CardView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import pl.cyvorio.android.activity.fragment.RecordingCountDownTimer;
import pl.cyvorio.android.sensors.ant.SensorTracker;
import pl.cyvorio.android.tracking.TrackStatistics;

/**
 * Static state shared by the recording screens. Every field except delayedStartSet starts null and
 * keeps whatever was last assigned, including views and the map, until it is assigned again.
 */
public final class WorkoutSharedData {
    public static LinearLayout mapView;
    public static CardView mapContainer;
    public static Location lastLocation;
    public static GoogleMap map;
    public static PolylineOptions polylineOptions;
    public static Polyline polyline;
    public static TrackStatistics track;
    public static SensorTracker sensorTracker;
    public static RecordingCountDownTimer delayedCountDownTimer;
    public static String currentTrackName;
    public static boolean delayedStartSet = false;
}

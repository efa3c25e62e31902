package pl.cyvorio.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.fragment.MapReadyListener;
import pl.cyvorio.android.activity.helper.MyActionBarActivity;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.db.DatabaseHelper;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.export.GpxWriter;
import pl.cyvorio.android.export.KmlBuilder;
import pl.cyvorio.android.export.PointsFormatter;
import pl.cyvorio.android.helper.ActivityTypeChecker;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CustomTypefaceSpan;
import pl.cyvorio.android.helper.TrackMapHelper;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.Waypoint;
import pl.cyvorio.android.tracking.AdBanner;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.DeviceUtils;
import pl.cyvorio.android.tracking.PlayServicesChecker;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.tracking.TimeFormatter;
import pl.cyvorio.android.tracking.TrackStatistics;
import pl.cyvorio.android.webservice.ShareOnFacebookThread;
import pl.cyvorio.android.webservice.TripUploaderThread;
import pl.cyvorio.android.webservice.model.WsGpsPoint;

/**
 * Screen for one stored track, with map, statistics, splits and charts. It needs a "trackId" Long
 * extra. getExtras() is used without a null check in onCreate and onResume.
 */
public class TrackDetailsActivity extends MyActionBarActivity implements
        MapReadyListener {
    static final String TAG = TrackDetailsActivity.class.getSimpleName();
    /**
     * Up to two decimals, e.g. 3.14159 is shown as "3.14".
     */
    private final static DecimalFormat distanceFormat = new DecimalFormat("##.##");
    /**
     * One decimal for speeds, altitudes and split speeds, e.g. 7.06 is shown as "7.1".
     */
    static final DecimalFormat speedFormat = new DecimalFormat("##.#");

    /**
     * The pattern matches the first 16 characters of the stored start date shown in
     * populateStatistics. SimpleDateFormat is not thread-safe, so this shared instance must not be
     * used from two threads at once.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    Session2 track;
    List<WsGpsPoint> trackPoints;
    TextView uploadedView;
    TextView titleView, activityKindView;
    TextView activityView;
    TextView caloriesView;
    TextView durationView;
    CardView cardView;
    ViewPager pager;
    TrackMapHelper mapHelper;
    List<Waypoint> laps;
    LineChartView chartView;
    TextView plotEmptyView;
    LineChartData chartData;
    LatLngBounds bounds;
    TrackDatabase trackDao;
    ActionBar actionBar2;

    private PolylineOptions routePolyline;
    private PolylineOptions routeOutline;
    private MarkerOptions startMarker = null;

    /**
     * This is the whole distance unit at which the next split is recorded. It starts at 1 and
     * moves past the unit of each split, so each unit yields at most one split.
     */
    private int nextLapDistance = 1;

    private TrackDataReceiver trackDataReceiver;

    /**
     * Runs on the thread that created the activity, so the background upload and Facebook threads
     * can update the view through it. Any message marks the track as uploaded on screen, whatever
     * its content. uploadedView stays null until the statistics page has been built, and until
     * then the message changes nothing.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (uploadedView != null) {
                uploadedView.setText("tak");
                uploadedView.setTextColor(Color.rgb(0, 150, 0));
            }
            super.handleMessage(msg);
        }
    };

    String[] tabTitles = { "Mapa", "Statystyki", "Międzyczasy", "Wykresy" };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("Szczegóły");
        setContentView(R.layout.track_details_wrapper);

		/* reklama */
        AdBanner.loadAd(this, findViewById(R.id.layoutTrackDetails),
                "TrackDetailsActivity");

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle extras = getIntent().getExtras();
        Long trackId = (Long) extras.get("trackId");
        Log.i(TAG, "trackId = " + trackId);

        self = this;

        trackDao = new TrackDatabase(TrackDetailsActivity.this);
        laps = new ArrayList<Waypoint>();

        mapHelper = new TrackMapHelper(self);

        // The track row is read before anything else uses track. The title span, the share thread
        // and all pages depend on it.
        track = trackDao.getTrack(trackId);
        String htmlText = track.getName();
        SpannableString letterSpannable = new SpannableString(htmlText);
        letterSpannable
                .setSpan(
                        new CustomTypefaceSpan(self, "fonts/Roboto-Light.ttf"),
                        0, letterSpannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setSubtitle(letterSpannable);

        // When the screen is opened with shareOnFacebook set, publishing starts at once behind a
        // progress dialog that cannot be cancelled.
        Boolean shareOnFacebook = (Boolean) extras.get("shareOnFacebook");
        if (shareOnFacebook != null && shareOnFacebook == true) {
            ProgressDialog progressDialog = ProgressDialog.show(self, "",
                    "Trwa publikowanie trasy...", true, false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            ShareOnFacebookThread shareOnFacebookThread = new ShareOnFacebookThread(
                    self, progressDialog, track, uploadHandler);
            shareOnFacebookThread.start();
        }

        PlayServicesChecker.checkPlayServices(self);

        pager = (ViewPager) findViewById(R.id.pager);
        TrackPagerAdapter adapter = new TrackPagerAdapter(
                TrackDetailsActivity.this,
                TrackDetailsActivity.this);
        pager.setAdapter(adapter);
        pager.setCurrentItem(1);
        pager.setOffscreenPageLimit(10);
        TabLayout scrollingTabs = (TabLayout) findViewById(R.id.scrolling_tabs);
        scrollingTabs.setupWithViewPager(pager);
        scrollingTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TrackDetailsActivity.this.pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Splits are computed here from the full point list, before thinning. On a thinned list
        // the point where the whole distance first reaches the next split could be dropped.
        loadTrackPoints();
        // Stored statistics are recomputed only when points exist but the saved distance is 0.
        // reloadTrack replaces track with the re-read row.
        if (trackPoints.size() > 0 && track.getDistance() == 0) {
            reloadTrack(trackId);
        }

        // Thinning keeps map and charts near 500 points. If memory runs out, trackPoints keeps the
        // full list and only a toast is shown.
        try {
            trackPoints = thinPoints(trackPoints);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(this,
                    "Brakuje pamięci do poprawnego przetwarzania trasy",
                    Toast.LENGTH_LONG).show();
        }
        buildRoute();

        // The receiver is registered once per instance and released in onDestroy.
        if (trackDataReceiver == null) {
            trackDataReceiver = new TrackDataReceiver(this);
            IntentFilter filter = new IntentFilter(
                    "pl.cyvorio.android.TrackDetailsActivity.UPDATE_TRACK_DATA");
            registerReceiver(trackDataReceiver, filter);
        } else {
            AppLogger.debug(TAG, "trackDataReceiver: " + trackDataReceiver);
        }
    }

    @Override
    protected void onStart() {
        AppLogger.debug(TAG, "onStart");

        AnalyticsTracker.getInstance(this).reportStart(this);

        super.onStart();
    }

    @Override
    protected void onResume() {
        AppLogger.debug(TAG, "onResume");

        Bundle extras = getIntent().getExtras();
        // The "uploaded" extra, when present, overrides the stored flag on every resume. Without
        // it the value from the database stays.
        Boolean uploadedStatus = (Boolean) extras.get("uploaded");
        if (uploadedStatus != null) {
            track.setUploaded(uploadedStatus);
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        AppLogger.debug(TAG, "onStop");
        super.onStop();
        AnalyticsTracker.getInstance(this).reportStop(this);

        // Chart objects are dropped when the screen stops. drawCharts uses chartView directly, so
        // chartView must be assigned again before the charts are redrawn.
        if (chartData != null) {
            chartData = null;
        }

        if (chartView != null) {
            chartView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.debug(TAG, "onDestroy");

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that case is only logged.
        try {
            if (trackDataReceiver != null) {
                unregisterReceiver(trackDataReceiver);
            }
        } catch (Exception e) {
            AppLogger.debug(TAG,
                    "trackDataReceiver zostal juz wczesniej wyrejestrowany");
        }
    }

    @Override
    public void onLowMemory() {
        AppLogger.debug(TAG, "onLowMemory");
        super.onLowMemory();

        if (mapHelper != null && mapHelper.getMapFragment() != null) {
            AppLogger.debug(TAG, "mapHelper.getGoogleMapFragment().onLowMemory()");
            mapHelper.getMapFragment().onLowMemory();
        }
    }

    /**
     * Every item is reported as handled. Only home acts here, and it closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Rebuilds statistics from stored locations in recorded order, saves them and re-reads the
     * track so the screen shows the new values. The local list shadows the trackPoints field,
     * which is left as it is.
     */
    private void reloadTrack(Long trackId) {
		/* odczyt punktów trasy -> liczenie statystyk -> zapis statystyk w db */
        List<Location> trackPoints = trackDao
                .getTrackLocations(track.getId());

        TrackStatistics stats = new TrackStatistics(self);
        for (Location location : trackPoints) {
            stats.updateStats(false, location,
                    null, null, null, track.getActivity(),
                    0, 0);
        }
        trackDao.updateTrackStatistics(track,
                stats);

        track = trackDao.getTrack(trackId);
    }

    /**
     * Returns at most about 500 points by keeping every n-th point from index 0, where n is the
     * smallest whole number with size / n <= 500. Example: 1234 points gives n = 3 (1234 / 2 =
     * 617, 1234 / 3 ≈ 411.3) and keeps indices 0, 3, ..., 1233, which is 412 points. An empty
     * list, or one of up to 500 points, comes back with the same content in a new list. On an
     * exception the input list itself is returned.
     */
    private static List<WsGpsPoint> thinPoints(List<WsGpsPoint> trackPoints) {
        List<WsGpsPoint> filteredPoints = new ArrayList<WsGpsPoint>();
        try {
            int points = trackPoints.size();
            float skipFactor = 1;
            float x = points / skipFactor;
            while (x > 500) {
                skipFactor += 1;
                x = points / skipFactor;
            }
            AppLogger.debug(TAG, "track factor: " + skipFactor);

			/* manipulacja rozmiarem listy w zaleznosci od ilosci punktów */
            for (int i = 0; i < points; i++) {
                WsGpsPoint location = trackPoints.get(i);
                // skipFactor always holds a whole number, so the float remainder is exactly 0 on
                // the kept indices.
                if ((float) (i % skipFactor) == 0) {
                    filteredPoints.add(location);
                }
            }

            AppLogger.debug(TAG, "track points after optimize: "
                    + filteredPoints.size() + " (" + points + ")");

            return filteredPoints;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trackPoints;
    }

    private void loadTrackPoints() {
        trackPoints = trackDao.getTrackWsGpsPoints(track.getId());
        if (trackPoints.size() > 0) {
            // startLapTime anchors the total elapsed time shown for every split.
            Long startLapTime = trackPoints.get(0).getTime();
            long previousLapTime = 0;
            double previousLapDistance = 0;
            int count = 0;
            for (WsGpsPoint location : trackPoints) {
                LatLng latLng = new LatLng(location.getLat(), location.getLon());
                LatLng startPoint;
                if (count == 0) {
                    startPoint = new LatLng(location.getLat(), location.getLon());
                }
                int distance = location.getDist().intValue();
                // Integer part of the cumulative distance. A split is recorded at the first point
                // reaching the next whole unit, e.g. dist 2.04 while nextLapDistance is 2.
                if (distance >= nextLapDistance) {
                    // Split speed is the distance since the previous split divided by the time
                    // difference, times 3600. Example: 1.0 over a time difference of 300 gives 1.0
                    // / 300 * 3600 = 12.0.
                    double hourSpeed = location.getDist() - previousLapDistance;
                    hourSpeed = hourSpeed
                            / (location.getTime() - previousLapTime) * 3600;
                    String hourSpeedString = String.valueOf(speedFormat
                            .format(hourSpeed));
                    laps.add(new Waypoint(String.valueOf(distance),
                            hourSpeedString, TimeFormatter.formatDuration(
                            location.getTime() - previousLapTime, false,
                            true), TimeFormatter.formatDuration(
                            location.getTime() - startLapTime, false, true),
                            latLng, hourSpeed));
                    nextLapDistance = distance + 1;
                    previousLapTime = location.getTime();
                    previousLapDistance = location.getDist();
                }
                count++;
            }

            // Any failure while creating section markers is ignored, so the splits still reach the
            // splits page.
            try {
                mapHelper.createSectionMarkers(track.getActivity(),
                        laps);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds both route lines and the start marker from trackPoints, which by now may be thinned.
     * With no points both lines stay empty and no marker is made.
     */
    private void buildRoute() {
        int points = trackPoints.size();
        AppLogger.debug(TAG, "getMapData() points: " + points);

        routePolyline = new PolylineOptions();
        routeOutline = new PolylineOptions();
        if (points > 0) {
            for (WsGpsPoint location : trackPoints) {
                LatLng latLng = new LatLng(location.getLat(),
                        location.getLon());

                routePolyline.add(latLng);
                // The same points go into the outline, which onMapAvailable draws wider and white
                // beneath the red line.
                routeOutline.add(latLng);

                // The start marker comes from the first point only. Nothing here resets the field,
                // so a second call keeps the first marker.
                if (startMarker == null) {
                    startMarker = new MarkerOptions().position(latLng).icon(
                                    BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_start

                                            ));
                }
            }
        }
    }

    /**
     * Fills the summary fields: duration, distance, and average speed or pace.
     */
    void populateDetails(View rootView) {
        TextView duration = (TextView) rootView
                .findViewById(R.id.track_details_duration);
        // Durations are stored in milliseconds and formatted in seconds.
        duration.setText(TimeFormatter.formatDuration(
                track.getDuration() / 1000, false, true));

        TextView distance = (TextView) rootView
                .findViewById(R.id.track_details_distance);
        distance.setText(distanceFormat.format(track.getDistance()));

        String tempo = "";
        // Outdoor activities show pace as 60 / average speed minutes per unit, e.g. 12.0 gives
        // 5.0, shown as min:sec. A zero speed shows 0 instead of dividing by zero. Other
        // activities show the speed itself and make its unit label visible.
        if (ActivityTypeChecker.isOutdoorActivity(track.getActivity())) {
            tempo = TimeFormatter
                    .formatMinSec((float) (track.getAverageSpeed() != 0 ? 60 / track
                            .getAverageSpeed() : 0));

            TextView averageSpeedValue = (TextView) rootView
                    .findViewById(R.id.track_details_average_sp_value);
            averageSpeedValue.setText(tempo);

            TextView averageSpeedTitle = (TextView) rootView
                    .findViewById(R.id.track_details_average_sp_title);
            averageSpeedTitle.setText("śr. tempo");
        } else {
            tempo = String.valueOf(speedFormat.format(track.getAverageSpeed()));

            TextView averageSpeedValue = (TextView) rootView
                    .findViewById(R.id.track_details_average_sp_value);
            averageSpeedValue.setText(tempo);

            TextView averageSpeedTitle = (TextView) rootView
                    .findViewById(R.id.track_details_average_sp_title);
            TextView averageSpeedUnit = (TextView) rootView
                    .findViewById(R.id.track_details_average_sp_unit);
            averageSpeedTitle.setText("śr. prędkość");
            averageSpeedUnit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every field of the statistics page. Optional values that are not set keep what the
     * layout shows.
     */
    void populateStatistics(View rootView) {
        populateDetails(rootView);

        titleView = (TextView) rootView
                .findViewById(R.id.track_details_title);
        String title = track.getName();
        // Titles longer than 24 characters are cut to their first 23, so a 30-character name shows
        // 23 characters.
        String shortTitle = title.length() > 24 ? title.substring(0, 23) : title;
        titleView.setText(shortTitle);

        TextView startDate = (TextView) rootView
                .findViewById(R.id.track_details_start_date);
        // Expects a stored start date of at least the 16 characters of yyyy-MM-dd HH:mm. A shorter
        // string throws.
        startDate.setText(track.getDate().substring(0, 16));

        /* koniec trasy = start + czas trwania */
        TextView stopDate = (TextView) rootView
                .findViewById(R.id.track_details_stop_date);
        // If parsing fails the calendar keeps the current time, so the end shown is now plus the
        // duration.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(track.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The duration is in milliseconds, so 5400000 adds 5400 s, which is 1.5 hours.
        calendar.add(Calendar.SECOND, track.getDuration().intValue() / 1000);
        stopDate.setText(dateFormat.format(calendar.getTime()));

        activityKindView = (TextView) rootView
                .findViewById(R.id.track_details_activitykind);
        activityKindView.setText(track.getActivityKind());

        activityView = (TextView) rootView
                .findViewById(R.id.track_details_activity);
        activityView.setText(track.getActivity());

        if (track.getActiveDuration() > 0) {
            TextView activeDuration = (TextView) rootView
                    .findViewById(R.id.track_details_active_duration);
            activeDuration.setText(TimeFormatter.formatDuration(
                    track.getActiveDuration() / 1000, false, true));
        }

        if (track.getPauseDuration() > 0) {
            TextView pauseDuration = (TextView) rootView
                    .findViewById(R.id.track_details_pause_duration);
            pauseDuration.setText(TimeFormatter.formatDuration(
                    track.getPauseDuration() / 1000, false, true));
        }

        TextView averageSpeed = (TextView) rootView
                .findViewById(R.id.track_details_average_speed);
        averageSpeed.setText(speedFormat.format(track.getAverageSpeed()));

        if (track.getAverageActiveSpeed() > 0) {
            TextView averageActiveSpeed = (TextView) rootView
                    .findViewById(R.id.track_details_average_active_speed);
            averageActiveSpeed.setText(speedFormat.format(track
                    .getAverageActiveSpeed()));
        }

        // Active pace uses the same 60 / speed rule as populateDetails, and it is shown only when
        // the active speed is positive.
        if (track.getAverageActiveSpeed() > 0) {
            TextView averageActivePace = (TextView) rootView
                    .findViewById(R.id.track_details_average_active_pace);
            averageActivePace.setText(TimeFormatter
                    .formatMinSec((float) (track.getAverageActiveSpeed() != 0 ? 60 / track
                            .getAverageActiveSpeed() : 0)));
        }

        TextView maxSpeed = (TextView) rootView
                .findViewById(R.id.track_details_max_speed);
        maxSpeed.setText(speedFormat.format(track.getMaxSpeed()));

        TextView minAltitude = (TextView) rootView
                .findViewById(R.id.track_details_min_altitude);
        minAltitude.setText(speedFormat.format(track.getMinAltitude()));

        TextView maxAltitude = (TextView) rootView
                .findViewById(R.id.track_details_max_altitude);
        maxAltitude.setText(speedFormat.format(track.getMaxAltitude()));

        TextView pointsCount = (TextView) rootView
                .findViewById(R.id.track_details_points);
        pointsCount.setText(track.getSampleCount().toString());

        TextView steps = (TextView) rootView
                .findViewById(R.id.track_details_steps);
        steps.setText(track.getSteps().toString());

        TableRow stepsRow = (TableRow) rootView
                .findViewById(R.id.track_details_steps_row);
        if (ActivityTypeChecker.isOutdoorActivity(track.getActivity())
                && track.getSteps() != null) {
            stepsRow.setVisibility(View.VISIBLE);
        }

        /* 999999999 = brak odczytu minimalnego tętna */
        TextView minHeartRate = (TextView) rootView
                .findViewById(R.id.track_details_min_heartrate);
        if (track.getMinHeartRate() != null
                && track.getMinHeartRate().longValue() != 999999999L) {
            minHeartRate.setText(track.getMinHeartRate().toString());
        } else {
            minHeartRate.setText("-");
        }

        TextView maxHeartRate = (TextView) rootView
                .findViewById(R.id.track_details_max_heartrate);
        // 0 means no maximum or average heart rate reading and is shown as "-".
        if (track.getMaxHeartRate() != null
                && track.getMaxHeartRate().longValue() != 0) {
            maxHeartRate.setText(track.getMaxHeartRate().toString());
        } else {
            maxHeartRate.setText("-");
        }

        TextView averageHeartRate = (TextView) rootView
                .findViewById(R.id.track_details_avg_heartrate);
        if (track.getAverageHeartRate() != null
                && track.getAverageHeartRate().doubleValue() != 0) {
            averageHeartRate.setText(track.getAverageHeartRate().toString());
        } else {
            averageHeartRate.setText("-");
        }

        uploadedView = (TextView) rootView
                .findViewById(R.id.track_details_uploaded);
        // uploadedView is kept in a field so uploadHandler can switch it to "tak" later.
        uploadedView.setText(track.getUploaded().booleanValue() ? "tak" : "nie");

        caloriesView = (TextView) rootView
                .findViewById(R.id.track_details_calories);
        // Missing or non-positive calories are shown as "-".
        String calories = track.getCalories() != null
                && track.getCalories().longValue() > 0 ? track.getCalories()
                .toString() : "-";
        caloriesView.setText(calories);
    }

    /**
     * Builds the chart of speed, a flat average-speed line and altitude against cumulative
     * distance, all sharing one Y range. It uses every second point from index 2 on. With fewer
     * than 2000 points each value is the mean of the point and the two before it, e.g. speeds 10,
     * 12 and 14 give 12. With 2000 or more points the raw value is used.
     */
    void drawCharts() {
        double maxSpeed = 0;
        // Start values for the scans: maxima start from 0, minima from values above any expected
        // reading.
        double minSpeed = 9.999999999E09;
        int speedColor = Color.parseColor("#E8C82C");
        int averageSpeedColor = Color.parseColor("#60c8a80C");
        int altitudeColor = Color.parseColor("#839F32");
        int axisColor = Color.parseColor("#333333");
        int points = trackPoints.size();

        /* co drugi punkt; przy mniejszych trasach średnia z trzech ostatnich punktów */
        for (int i = 0; i < points; i += 2) {
            WsGpsPoint location = trackPoints.get(i);
            // Speed readings of 2000 or more are skipped both in this range scan and in the
            // plotted line below.
            if (location.getSpd() < 2000 && i >= 2) {
                Double speed;
                if (points < 2000) {
                    speed = (location.getSpd() + trackPoints.get(i - 1).getSpd()
                            + trackPoints.get(i - 2).getSpd()) / 3;
                } else {
                    speed = location.getSpd();
                }
                maxSpeed = Math.max(maxSpeed, speed.doubleValue());
                minSpeed = Math.min(minSpeed, speed.doubleValue());
            }
        }

        float maxAltitude = 0;
        float minAltitude = 1E09F;
        for (int i = 0; i < points; i += 2) {
            WsGpsPoint location = trackPoints.get(i);
            if (i >= 2) {
                Double altitude;
                if (points < 2000) {
                    altitude = (location.getAlt() + trackPoints.get(i - 1).getAlt()
                            + trackPoints.get(i - 2).getAlt()) / 3;
                } else {
                    altitude = location.getAlt();
                }
                maxAltitude = Math.max(maxAltitude, altitude.floatValue());
                minAltitude = Math.min(minAltitude, altitude.floatValue());
            }
        }

        /* wysokość skalowana do zakresu prędkości (wspólna oś Y) */
        // Without a height above zero (no altitude data) the altitude line lies at 0.
        float scale = maxAltitude > 0 ? (float) (maxSpeed / maxAltitude) : 0;
        System.out.println("maxSpeed: " + maxSpeed + ", maxAltitude: "
                + maxAltitude + ", minAltitude: " + minAltitude + ", scale: "
                + scale + ", sub: " + minAltitude * scale / 2.0F);

        List<Line> lines = new ArrayList<>();
        List<PointValue> speedValues = new ArrayList<>();
        ArrayList<PointValue> averageSpeedValues = new ArrayList<>();
        for (int i = 0; i < points; i += 2) {
            WsGpsPoint location = trackPoints.get(i);
            if (location.getSpd() < 2000 && i >= 2) {
                Double speed = points < 2000
                        ? (location.getSpd() + trackPoints.get(i - 1).getSpd()
                        + trackPoints.get(i - 2).getSpd()) / 3
                        : location.getSpd();
                speedValues.add(new PointValue(location.getDist().floatValue(),
                        speed.floatValue()));
                // Each speed point gets a matching point at the track average, which gives a
                // horizontal reference line.
                averageSpeedValues.add(new PointValue(location.getDist()
                        .floatValue(), track.getAverageSpeed().floatValue()));
            }
        }

        Line averageSpeedLine = new Line(averageSpeedValues);
        averageSpeedLine.setColor(averageSpeedColor);
        averageSpeedLine.setHasPoints(false);
        averageSpeedLine.setFilled(false);
        averageSpeedLine.setStrokeWidth(1);
        averageSpeedLine.setCubic(false);
        lines.add(averageSpeedLine);

        Line speedLine = new Line(speedValues);
        speedLine.setColor(speedColor);
        speedLine.setHasPoints(false);
        speedLine.setFilled(false);
        speedLine.setStrokeWidth(2);
        speedLine.setCubic(true);
        lines.add(speedLine);

        // Altitudes are scaled by maxSpeed / maxAltitude so the highest altitude plots at the top
        // speed. Example: maxSpeed 30 and maxAltitude 300 give scale 0.1, so 250 m is drawn at 25.
        List<PointValue> altitudeValues = new ArrayList<>();
        for (int i = 0; i < points; i += 2) {
            WsGpsPoint location = trackPoints.get(i);
            if (i >= 2) {
                float altitude = (float) ((points < 2000
                        ? (location.getAlt() + trackPoints.get(i - 1).getAlt()
                        + trackPoints.get(i - 2).getAlt()) / 3
                        : location.getAlt()) * scale);
                altitudeValues.add(new PointValue(location.getDist()
                        .floatValue(), altitude));
            }
        }

        Line altitudeLine = new Line(altitudeValues);
        altitudeLine.setColor(altitudeColor);
        altitudeLine.setHasPoints(false);
        altitudeLine.setFilled(true);
        altitudeLine.setStrokeWidth(2);
        altitudeLine.setCubic(true);
        lines.add(altitudeLine);

        chartData = new LineChartData(lines);

        Axis distanceAxis = new Axis();
        distanceAxis.setName("Dystans (km)");
        distanceAxis.setTextColor(axisColor);
        distanceAxis.setMaxLabelChars(4);
        distanceAxis.setHasLines(true);
        distanceAxis.setHasSeparationLine(false);
        chartData.setAxisXBottom(distanceAxis);

        if (ActivityTypeChecker.isOutdoorActivity(track.getActivity())) {
            List<AxisValue> paceAxisValues = new ArrayList<>();
            List<AxisValue> altitudeAxisValues = new ArrayList<>();
            // Right-axis labels are placed every 0.25 on the speed scale. Each tick adds
            // maxAltitude / (maxSpeed / 0.25) metres, which undoes the altitude scaling. With
            // maxSpeed 30 and maxAltitude 300 the step is 2.5, so the tick at 10 (the 40th) reads
            // 100.
            float altitudeStep = maxAltitude
                    / (Double.valueOf(maxSpeed).floatValue() / 0.25F);
            int step = 1;
            /* etykiety tempa (min:sek) i wysokości co 0.25 km/h; speed 0 has no pace */
            for (float value = 0.25F; value < maxSpeed; value += 0.25F) {
                StringBuilder paceLabel = new StringBuilder();
                // Pace label for a speed tick is 3600 / value seconds. For example, 12 gives 300
                // s, shown as "5:00", and 8 gives 450 s, shown as "7:30". Single-digit seconds get
                // a leading zero.
                int paceSeconds = (int) (60.0F / value * 60.0F);
                int minutes = (int) Math.floor(paceSeconds / 60);
                int seconds = paceSeconds % 60;
                paceLabel.append(String.valueOf(minutes)).append(':');
                if (seconds < 10) {
                    paceLabel.append('0');
                }
                paceLabel.append(String.valueOf(seconds));
                paceAxisValues.add(new AxisValue(value, paceLabel.toString()
                        .toCharArray()));
                altitudeAxisValues.add(new AxisValue(value, String.valueOf(
                        (int) (step * altitudeStep)).toCharArray()));
                step++;
            }
            chartData.setAxisYLeft(new Axis(paceAxisValues).setName("Tempo (min/km)").setHasLines(true).setMaxLabelChars(5)
                    .setTextColor(axisColor).setHasSeparationLine(true));
            chartData.setAxisYRight(new Axis(altitudeAxisValues).setName("Wysokość (m)").setMaxLabelChars(5)
                    .setTextColor(axisColor).setHasSeparationLine(true));
            chartView.setLineChartData(chartData);
        } else {
            List<AxisValue> altitudeAxisValues = new ArrayList<>();
            float altitudeStep = maxAltitude
                    / (Double.valueOf(maxSpeed).floatValue() / 0.25F);
            int step = 0;
            for (float value = 0; value < maxSpeed; value += 0.25F) {
                altitudeAxisValues.add(new AxisValue(value, String.valueOf(
                        (int) (step * altitudeStep)).toCharArray()));
                step++;
            }
            chartData.setAxisYLeft(new Axis().setName("Prędkość (km/h)").setHasLines(true).setMaxLabelChars(5)
                    .setTextColor(axisColor).setHasSeparationLine(true));
            chartData.setAxisYRight(new Axis(altitudeAxisValues).setName("Wysokość (m)").setMaxLabelChars(5)
                    .setTextColor(axisColor).setHasSeparationLine(true));
            chartView.setLineChartData(chartData);
        }

        /* górna granica wykresu 5% ponad maksymalną prędkość */
        float top = Double.valueOf(0.05 * maxSpeed + maxSpeed).floatValue();
        // Top is 5% above the top speed, e.g. maxSpeed 20 gives 21, and the bottom is fixed at 0.
        Viewport viewport = chartView.getMaximumViewport();
        viewport.set(viewport.left, top, viewport.right, 0);
        chartView.setMaximumViewport(viewport);
        chartView.setCurrentViewport(viewport);
    }

    /**
     * All actions sit in one "Więcej" submenu. Dialog ids are 1 for delete, 2 for first upload, 5
     * for repeated upload, 6 for no connection, 4 for export format and 7 for Facebook. Returning
     * false from a listener leaves the click to the default handling, which ends in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final AnalyticsTracker analyticsTracker = AnalyticsTracker
                .getInstance(self);

        final SubMenu subMenu = menu.addSubMenu("Więcej");

        subMenu.add("wyślij do trasy.example").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                analyticsTracker.sendEvent("pl.cyvorio.android.TrackDetailsActivity", "Export to Cyvorio", (long) 0);
                // An already uploaded track gets the confirmation for sending again (5) instead of
                // the first-upload one (2). Without a network both cases show the no-connection
                // dialog (6).
                if (track.getUploaded()) {
                    /* trasa już była wysyłana */
                    if (ServerClient.isNetworkAvailable(self)) {
                        showDialog(5);
                    } else {
                        showDialog(6);
                    }
                } else {
                    if (ServerClient.isNetworkAvailable(self)) {
                        showDialog(2);
                    } else {
                        showDialog(6);
                    }
                }

                return false;
            }
        }).setIcon(android.R.drawable.ic_menu_upload);

        subMenu.add("udostępnij na Facebooku")
                .setIcon(android.R.drawable.ic_menu_share)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        analyticsTracker.sendEvent("pl.cyvorio.android.TrackDetailsActivity", "Publish on Facebook", null);
                        if (ServerClient.isNetworkAvailable(self)) {
                            showDialog(7);
                        } else {
                            showDialog(6);
                        }

                        return false;
                    }
                });

		/* możliwość eksportu trasy do pliku */
        subMenu.add("eksport do pliku").setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        analyticsTracker.sendEvent(
                                "pl.cyvorio.android.TrackDetailsActivity",
                                "Export to file", null);
                        showDialog(4);

                        return false;
                    }
                }).setIcon(android.R.drawable.ic_menu_save);

        subMenu.add("edycja").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                analyticsTracker.sendEvent("pl.cyvorio.android.TrackDetailsActivity", "Edit track", null);
                Intent intent = new Intent(self, TrackEditActivity.class);
                intent.putExtra("trackId", track.getId());
                intent.putExtra("source", "TrackDetails");
                startActivity(intent);

                return false;
            }
        }).setIcon(android.R.drawable.ic_menu_edit);

        subMenu.add("usuń").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                analyticsTracker.sendEvent("pl.cyvorio.android.TrackDetailsActivity", "Delete track", null);
                showDialog(1);

                return false;
            }
        }).setIcon(android.R.drawable.ic_menu_delete);

        // getItem() returns the item that opens the submenu. It gets the overflow icon and is
        // always shown in the action bar.
        MenuItem item = subMenu.getItem();
        item.setIcon(R.drawable.ic_more_vert_white_24dp);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * showDialog calls this once per id and reuses the returned dialog afterwards. The listeners
     * read the track field at click time rather than holding a copy. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        switch (dialogId) {
            case 1:
                dialog = new MaterialDialog.Builder(this)
                        .content(
                                self.getResources().getString(
                                        R.string.remove_track))
                        .negativeText(R.string.remove_dismiss_button)
                        .positiveText(R.string.remove_commit_button)
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                            }

                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                // Removes the track and opens HomeActivity with selectItem 2.
                                trackDao.removeTrack(track.getId());
                                Intent homeIntent = new Intent(self,
                                        HomeActivity.class);

                                Bundle extras = new Bundle();
                                extras.putInt("selectItem", 2);
                                homeIntent.putExtras(extras);
                                startActivity(homeIntent);
                            }

                        }).show();
                break;

            case 2:
                dialog = new MaterialDialog.Builder(this)
                        .title(
                                self.getResources().getString(
                                        R.string.export_to_cyvorio_title))
                        .content(
                                self.getResources().getString(
                                        R.string.export_to_cyvorio_track))
                        .negativeText(R.string.export_to_cyvorio_dismiss_button)
                        .positiveText(R.string.export_to_cyvorio_commit_button)
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                            }

                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                ProgressDialog progressDialog = ProgressDialog
                                        .show(self, "",
                                                "Trwa przesyłanie trasy...",
                                                true, false);
                                progressDialog.setMax(100);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                                // The upload runs on its own thread and reports through
                                // uploadHandler, and the progress dialog cannot be cancelled. Case
                                // 5 below does the same for a track sent before.
                                TripUploaderThread tripUploaderThread = new TripUploaderThread(
                                        self, progressDialog, track,
                                        uploadHandler);
                                tripUploaderThread.start();
                            }

                        }).show();
                break;

            case 5:
                dialog = new MaterialDialog.Builder(this)
                        .title(
                                self.getResources()
                                        .getString(
                                                R.string.export_to_cyvorio_already_completed_title))
                        .content(
                                self.getResources().getString(
                                        R.string.export_to_cyvorio_already_completed_track))
                        .negativeText(R.string.export_to_cyvorio_already_completed_dismiss_button)
                        .positiveText(R.string.export_to_cyvorio_already_completed_commit_button)
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                            }

                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                ProgressDialog progressDialog = ProgressDialog
                                        .show(self, "",
                                                "Trwa przesyłanie trasy...",
                                                true, false);
                                progressDialog.setMax(100);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                                TripUploaderThread tripUploaderThread = new TripUploaderThread(
                                        self, progressDialog, track,
                                        uploadHandler);
                                tripUploaderThread.start();
                            }

                        }).show();
                break;

            case 3:
                dialog = new MaterialDialog.Builder(this)
                        .title("Trwa przetwarzanie").show();
                break;

				/* dialog wybierający format eksportowanego pliku */
            case 4:
                dialog = new MaterialDialog.Builder(this)
                        .title("Wybierz format eksportowanego pliku")
                        .items(R.array.exportFileFormats)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                                AppLogger.debug(TAG, "which: " + which);

                                // Indices follow the order of R.array.exportFileFormats: 0 writes
                                // GPX and 1 writes KML, both as track_<id> in the cyvorio folder.
                                // Any other index does nothing.
                                switch (which) {
                                    case 0:
						/* otwarcie database helpera */
                                        DatabaseHelper db = new DatabaseHelper(self,
                                                "cyvorioDB");
                                        // The writable database opened here is closed after the
                                        // export, also when formatting or saving fails, since
                                        // those failures are caught before the close.
                                        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();

						/* odczyt punktów trasy */
                                        List<Location> locations = trackDao
                                                .getTrackLocations(track.getId());

                                        try {
							/* utworzenie instancji eksportera GPX */
                                            PointsFormatter formatter = new GpxWriter();
                                            // Points are read again from the database at full
                                            // resolution. The thinned trackPoints list is not used
                                            // for export.
                                            String fileContent = formatter.format(locations);

							/* zapis fileContent do pliku (na kartę SD) */
                                            saveExportFile("track_" + track.getId()
                                                    + ".gpx", fileContent);
                                        } catch (Exception e) {
                                            Toast.makeText(
                                                    TrackDetailsActivity.this,
                                                    "Wystąpił problem podczas zapisu pliku",
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                            e.printStackTrace();
                                        }

                                        sqLiteDatabase.close();
                                        break;

                                    case 1:
						/* otwarcie database helpera */
                                        db = new DatabaseHelper(self,
                                                "cyvorioDB");
                                        sqLiteDatabase = db
                                                .getWritableDatabase();

						/* odczyt punktów trasy */
                                        locations = trackDao
                                                .getTrackLocations(track.getId());

                                        try {
							/* utworzenie instancji eksportera KML */
                                            PointsFormatter formatter = new KmlBuilder();
                                            String fileContent = formatter.format(locations);

							/* zapis fileContent do pliku (na kartę SD) */
                                            saveExportFile("track_" + track.getId()
                                                    + ".kml", fileContent);
                                        } catch (Exception e) {
                                            Toast.makeText(
                                                    TrackDetailsActivity.this,
                                                    "Wystąpił problem podczas zapisu pliku",
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                            e.printStackTrace();
                                        }

                                        sqLiteDatabase.close();
                                        break;
                                }
                            }
                        }).show();
                break;

            case 6:
                dialog = new MaterialDialog.Builder(this)
                        .title("Brak połączenia")
                        .content("Nie masz aktywnego połączenia internetowego").show();
                break;

            case 7:
                dialog = new MaterialDialog.Builder(this)
                        .title(self.getResources().getString(
                                R.string.publish_on_facebook_title))
                        .content(self.getResources().getString(
                                R.string.publish_on_facebook_message))
                        .negativeText(R.string.publish_on_facebook_dismiss_button)
                        .positiveText(R.string.publish_on_facebook_commit_button)
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                            }

                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                ProgressDialog progressDialog = ProgressDialog
                                        .show(self, "",
                                                "Trwa publikowanie trasy...",
                                                true, false);
                                progressDialog.setMax(100);
                                progressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                                ShareOnFacebookThread shareOnFacebookThread = new ShareOnFacebookThread(
                                        self, progressDialog, track,
                                        uploadHandler);
                                shareOnFacebookThread.start();
                            }

                        }).show();
                break;
        }

        return dialog;
    }

    /**
     * Writes the export to the cyvorio folder on external storage and reports the result in a
     * dialog. Without mounted storage nothing is written.
     */
    private void saveExportFile(String fileName, String fileContent) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            showMessageDialog(R.string.export_failure_title,
                    getResources().getString(R.string.export_failure_missing_sd));
        } else {
            FileWriter file = null;
            File txtFile;
            try {
                File filePath = new File(Environment
                        .getExternalStorageDirectory() + "/cyvorio");
                filePath.mkdirs();

                txtFile = new File(Environment
                        .getExternalStorageDirectory()
                        + "/cyvorio/"
                        + fileName);
                // An existing file with this name is deleted. FileWriter then creates it again, so
                // the export replaces earlier content.
                if (!txtFile.createNewFile()) {
                    txtFile.delete();
                }

                file = new FileWriter(txtFile);
                file.write(fileContent);
            } catch (IOException e) {
                // On an I/O error the failure dialog is shown and the success dialog is skipped.
                // The finally block still closes the writer.
                showMessageDialog(R.string.export_failure_title,
                        getResources().getString(
                                R.string.export_failure_io_error));
                return;
            } finally {
                if (file != null) {
                    try {
                        // A failure while closing is ignored.
                        file.close();
                    } catch (IOException e) {
                    }
                }
            }

			/* po zapisaniu pliku w katalogu cyvorio */
            showMessageDialog(R.string.export_success_title, String.format(
                    getResources().getString(R.string.export_success),
                    txtFile.getName()));
        }
    }

    /**
     * Non-cancelable message dialog whose only button just dismisses it.
     */
    private void showMessageDialog(int titleId, String message) {
        new AlertDialog.Builder(self)
                .setCancelable(false)
                .setTitle(self.getResources().getString(titleId))
                .setMessage(message)
                .setPositiveButton(R.string.export_dismiss_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).create().show();
    }

    /**
     * Gestures are disabled, so the map acts as a static preview. This relies on trackPoints and
     * the route lines already built in onCreate.
     */
    @Override
    public final void onMapAvailable(GoogleMap currentGoogleMap) {
        if (currentGoogleMap != null) {
            WorkoutSharedData.map = currentGoogleMap;

            WorkoutSharedData.map.getUiSettings().setAllGesturesEnabled(
                    false);

            // Initialize camera to whole Poland
            LatLng camera = new LatLng(52, 20);
            // This view is the fallback until the track bounds can be applied, and the final view
            // for a track with no points.
            WorkoutSharedData.map.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(camera, 6));

            int points = trackPoints.size();
            AppLogger.debug(TAG, "zoomInBounds() points: " + points);

            if (points > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (WsGpsPoint location : trackPoints) {
                    LatLng latLon = new LatLng(location.getLat(),
                            location.getLon());
                    builder.include(latLon);
                }
                bounds = builder.build();

                int width = DeviceUtils.getScreenWidth(self);
                int height = DeviceUtils.getScreenHeight(self);

                System.out.println("height: " + height + ", width: " + width);

                // zoom to the whole track once the map has loaded
                WorkoutSharedData.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        // newLatLngBounds needs a map whose size is known, which is why the fit
                        // waits for the load callback. 30 is the padding in pixels around the
                        // track.
                        WorkoutSharedData.map.moveCamera(
                                CameraUpdateFactory.newLatLngBounds(bounds, 30));
                    }
                });
            }

            // The outline is added first, wider and white, so the 4 px red line added after it
            // sits on top with a white edge.
            routeOutline.color(Color.WHITE);
            routeOutline.width(8);
            WorkoutSharedData.map.addPolyline(routeOutline);

            routePolyline.color(Color.RED);
            routePolyline.width(4);
            WorkoutSharedData.map.addPolyline(routePolyline);

            if (startMarker != null) {
                WorkoutSharedData.map.addMarker(startMarker);
            }
        }
    }

    /**
     * Applies the Roboto Light span to every title set on this screen.
     */
    @Override
    public void setTitle(CharSequence title) {
        SpannableString letterSpannable = new SpannableString(title);
        letterSpannable
                .setSpan(
                        new CustomTypefaceSpan(self, "fonts/Roboto-Light.ttf"),
                        0, letterSpannable.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(letterSpannable);
    }


}

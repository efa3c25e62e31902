package pl.cyvorio.android.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.Waypoint;
import pl.cyvorio.android.calorie.CalorieCalculator;
import pl.cyvorio.android.webservice.model.WsGpsPoint;

/**
 * Collects the statistics of the current track.
 */
public class TrackStatistics {

    /**
     * All four formats are shared by every instance. "##" prints no fraction digits and the others
     * print at most one, two or five. Trailing zeros are dropped, so 5.0 becomes "5".
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("##");
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("##.#");
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("##.##");
    private static final DecimalFormat gpsCoordFormat = new DecimalFormat("##.#####");

    protected final String tag = TrackStatistics.class.getSimpleName();

    // speed samples at or below this threshold are ignored when averaging
    public static int speedThreshold = 2;

    // minimum GPS speed read from the preferences
    public static int minGpsSpeed = 2;

    // minimum distance between two altitude measurements
    // for ascent and descent calculation
    public static double altitudeMinStep = 0.099;

    // metric (km/h)
    public static double distanceUnitFactor = 1;

    // number of unchanged fixes after which the user is considered paused
    public static int stillThreshold = 3;

    /**
     * The last location received.
     */
    private Location lastLocation;

    /**
     * The previous gps location received.
     */
    private Location previousLocation;

    /**
     * The current altitude as string value.
     */
    private String altitudeFallback = "-";

    /**
     * The current latitude as string value.
     */
    private String latitudeFallback = "-";

    /**
     * The current longitude as string value.
     */
    private String longitudeFallback = "-";

    /**
     * The current bearing as string value.
     */
    private String bearingFallback = "0.0";

    /**
     * The current speed as string value.
     */
    private String speedFallback = "-";

    /**
     * The current pace as string value.
     */
    private String paceFallback = "-";

    /**
     * The current slope as string value.
     */
    private String slopeFallback = "-";

    /**
     * The time of the first fix.
     */
    private long startTime = 0;

    /**
     * The time of the last fix.
     */
    private long lastTime = 0;

    /**
     * The time between the last two fixes.
     */
    private long segmentDuration;

    /**
     * The count of fixes we have collected so far.
     */
    private int fixCount = 0;

    /**
     * The total distance covered.
     */
    private double totalDistance = 0;

    /**
     * The distance between the last two fixes.
     */
    private double segmentDistance;

    /**
     * The time between the first and the last fix.
     */
    private long completeDuration = 0;

    /**
     * The total elapsed time.
     */
    private long totalDuration = 0;

    /**
     * The active elapsed time.
     */
    private long activeDuration = 0;

    /**
     * The pause elapsed time.
     */
    private long pauseDuration = 0;

    /**
     * The speed value restored from a saved session.
     */
    private double savedAvgSpeed = 0.0;

    /**
     * The maximum speed.
     */
    private double maxSpeed = 0.0;

    /**
     * The average speed.
     */
    private double avgSpeed = 0.0;

    /**
     * The average speed while not being still.
     */
    private double movingSpeed = 0.0;

    /**
     * The average pace.
     */
    private double avgPace = 0.0;

    /**
     * The average pace while not being still.
     */
    private double pace = 0.0;

    /**
     * The maximum altitude.
     */
    private double maxAltitude = 0.0;

    /**
     * The minimum altitude.
     */
    private double minAltitude = 999999;

    /**
     * The current speed.
     */
    private double currentSpeed = 0.0;

    /**
     * The last speed.
     */
    private double lastSpeed = 0.0;

    /**
     * The current pace.
     */
    private double currentPace = 0.0;

    /**
     * The value computed by the calorie calculator.
     */
    private int calories = 0;

    /**
     * The time taken for the last kilometer.
     */
    private long lastKmDuration = 0;

    /**
     * The total duration when the last kilometer mark was crossed.
     */
    private long kmMarkerDuration = 0;

    /**
     * The total duration at the last update.
     */
    private long distanceMaxDuration = 0;

    /**
     * The distance at the last kilometer mark.
     */
    private double maxDistance = 0.0;

    /**
     * The total ascent recorded.
     */
    private double ascent = 0.0;

    /**
     * The total descent recorded.
     */
    private double descent = 0.0;

    /**
     * The distance traveled since last altitude calculation result.
     * Restarts from 0 once it exceeds altitudeMinStep.
     */
    private double altitudeMeasureDistance = 0.0;

    /**
     * The last altitude value.
     * Useful because altitude can dive but distance will always continue the calc
     */
    private double lastAltitude = 0.0;

    /**
     * The last 3 speed samples.
     */
    private Queue<Double> speedWindow;

    /**
     * Stores collection of gps data (points)
     */
    private List<WsGpsPoint> points;

    /**
     * The per-kilometer section markers.
     */
    private ArrayList<Waypoint> sections;

    /**
     * Next track marker index.
     */
    private int nextSectionIndex;

    /**
     * Saved last track marker time used.
     */
    private long lastSectionTime;

    /**
     * Calorie calculator.
     */
    private CalorieCalculator calorieCalculator;

    /**
     * Holds the stepCount of the last updateStats call. It is only read back through the
     * getters.
     */
    private int steps;

    /**
     * Heart rate
     */
    private int heartRate;

    /**
     * Starts at 999999999 so the first positive heartRate always becomes the minimum.
     */
    private int minHeartRate;

    private int maxHeartRate;

    private int avgHeartRate;

    /**
     * Starts at 1, so the first positive heartRate replaces avgHeartRate instead of being
     * averaged.
     */
    private int heartRateSamples;

    private Context context;

    /**
     * Total distance at the last track marker.
     */
    private double lastSectionDistance = 0.0;

    /**
     * Pause detection
     */
    private int stillCount = 0;

    /**
     * The pointCount of the last stored point. Because it starts at 0, a pointCount of 0 never stores a
     * point. reset() leaves this field, the points list and stillCount as they are.
     */
    private int lastPointCount = 0;

    /**
     * Constructor with some initializations
     * @param context
     */
    public TrackStatistics( Context context )
    {
        this.context = context;

        // settings contains user preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // minGpsSpeed is static, so building any instance overwrites it for all of them. The
        // default is 2 when the preference is absent.
        minGpsSpeed = settings.getInt("preferences_min_gps_speed", 2);

        // speed and pace
        currentSpeed = 0.0;
        lastSpeed = 0.0;
        currentPace = 0.0;

        // counting fixes
        startTime = 0;
        lastTime = 0;
        fixCount = 0;

        // distances
        totalDistance = 0.0;

        // durations
        totalDuration = 0;
        activeDuration = 0;
        pauseDuration = 0;

        // distances and speed
        savedAvgSpeed = 0.0;
        maxSpeed = 0.0;
        avgSpeed = 0.0;
        movingSpeed = 0.0; // average speed when moving

        avgPace = 0.0;

        // altitude
        maxAltitude = 0.0;
        // 999999 marks "no altitude yet". getMinAltitudeText compares against this exact value to
        // print "-".
        minAltitude = 999999.0;

        // track marker variables
        sections = new ArrayList<Waypoint>();
        nextSectionIndex = 1;
        // -1 means no marker start time yet. The first non-null location in updateStats replaces
        // it.
        lastSectionTime = -1;

        // ...all other stuff
        speedWindow = new LinkedList<Double>();

        calories = 0; // 0 is for init...
        calorieCalculator = new CalorieCalculator(context);

        lastLocation = null;
        previousLocation = null;

        lastKmDuration = 0;
        maxDistance = 0.0;
        kmMarkerDuration = 0;
        distanceMaxDuration = 0;

        // distance and altitude management for total D+ calculation
        ascent = 0.0;
        descent = 0.0;
        altitudeMeasureDistance = 0.0; // start to calc distance for altitude measurement, when > altitudeMinStep restart to zero
        lastAltitude = 0.0;

        // instantiate course statistics helpers
        steps = 0;

        // heart rate
        heartRate = 0;
        minHeartRate = 999999999;
        maxHeartRate = 0;
        avgHeartRate = 0;
        // See the field note: the first sample replaces the average rather than being weighted in.
        heartRateSamples = 1;

        // set unit factor
        if (!PreferencesApplicationActivity.usesAlternateUnits(context))
            distanceUnitFactor = 1.609; // if imperial... convert speed value

        this.points = new ArrayList();

    }

    /**
     * Updates the Track statistics.
     * 
     * @param advancedPausedMeasureEnabled autopause
     * @param currentGpsLocation the current gps location
     * @param savedGpsLocation the last saved gps location
     * @param timeBetweenFixes the time between two fixes
     * @param distanceToLastFix the distance to the last fix
     * @param trackCategory the category of the current track
     * @param pointCount the number of points recorded so far
     * @param stepCount steps counted in the session
     */
    public final void updateStats(boolean advancedPausedMeasureEnabled, Location currentGpsLocation, Location savedGpsLocation,
            Long timeBetweenFixes, Double distanceToLastFix, String trackCategory, Integer pointCount, Integer stepCount)

    {

        AppLogger.debug(tag, ">>> UPDATE STATS <<<");

        // save lap status
        steps = stepCount;

        // Any exception inside is printed and swallowed. Fields assigned before the failing step
        // keep their new values; for example, a null pointCount fails after lastLocation is already
        // set.
        try
        {

            // A null location leaves every statistic untouched. On the first accepted location
            // fixCount becomes 1; after that it copies pointCount, so it is not a running count.
            if (currentGpsLocation != null)
            {

                // the location we display
                lastLocation = currentGpsLocation;

                // fix count management
                if (fixCount == 0) // first fix
                    fixCount++;
                else
                    fixCount = pointCount;

                // reset segment values
                segmentDuration = 0;
                segmentDistance = 0.0;

                // Location time in milliseconds. Marker times and the fallback segment duration
                // are built from it.
                long savedTime = currentGpsLocation.getTime();

                // check lastTrackMarkerTime
                if (lastSectionTime == -1)
                { // initialize lastTrackMarkerTime
                    // The first location after construction, reset() or restoreState() opens the
                    // first section.
                    lastSectionTime = savedTime;
                    AppLogger.debug(tag, "lastSectionTrackMarkerTime: " + lastSectionTime);

                }

                // altitude management
                if (currentGpsLocation.hasAltitude())
                {
                    // this point count resets the altitude range
                    if (pointCount == 5)
                    {
                        // The reset runs before the min/max, so the current altitude becomes both
                        // the new maximum and the new minimum.
                        maxAltitude = 0.0;
                        minAltitude = 999999.0;
                    }
                    // Only locations that report an altitude move the range.
                    maxAltitude = Math.max(maxAltitude, currentGpsLocation.getAltitude());
                    minAltitude = Math.min(minAltitude, currentGpsLocation.getAltitude());
                }

                // heart rate range and average
                if (heartRate > 0)
                {
                    // heartRate comes from setHeartRate and is sampled again on every location
                    // until it changes. Only positive values count.
                    maxHeartRate = (int) Math.max(maxHeartRate, Math.abs(heartRate));
                    minHeartRate = (int) Math.min(minHeartRate, Math.abs(heartRate));
                    if (heartRateSamples == 1) // average heart rate
                        avgHeartRate = heartRate;
                    else
                        avgHeartRate = ((heartRateSamples - 1) * avgHeartRate + heartRate) / heartRateSamples;
                    heartRateSamples++;
                }

                // check if the saved location is not null
                if (savedGpsLocation != null)
                    previousLocation = savedGpsLocation;

                // duration
                if (previousLocation != null)
                {

                    // duration data
                    if (timeBetweenFixes != null)
                        segmentDuration = timeBetweenFixes;
                    else
                        segmentDuration = savedTime - previousLocation.getTime(); // previous segment time

                    // distance data
                    if (distanceToLastFix != null)
                        segmentDistance = distanceToLastFix;
                    else
                        segmentDistance = GeoDistance.distanceBetween(previousLocation, currentGpsLocation); // previous segment distance

                    // Both totals grow only when a previous location exists, so the first location
                    // adds nothing.
                    totalDistance += segmentDistance;
                    totalDuration += segmentDuration;
                    AppLogger.debug(tag, "distance: " + totalDistance + ", duration: " + totalDuration + ", timeDiff: "
                            + segmentDuration + ", distanceDiff: " + segmentDistance);

                    // kilometer lap time calculation
                    distanceMaxDuration = totalDuration;
                    // Fires when the integer part of the distance grows. Example: going from 1.98
                    // to 2.03 gives 2 > 1. lastKmDuration is then the time since the previous
                    // crossing. A segment that skips two whole units still fires only once.
                    if ((int) totalDistance > (int) maxDistance)
                    {
                        lastKmDuration = distanceMaxDuration - kmMarkerDuration;
                        kmMarkerDuration = totalDuration;
                        maxDistance = totalDistance;
                    }

                    // speed management
                    maxSpeed = Math.max(maxSpeed, currentSpeed);
                    // Distance per millisecond times 1000*3600 gives distance per hour. Example:
                    // 5.0 over 1,800,000 ms gives 10.0.
                    avgSpeed = (totalDuration == 0 ? 0.0 : (totalDistance / totalDuration) * 1000 * 3600);

                    if (avgSpeed > maxSpeed)
                    {
                        // Keeps the maximum above the average. Example: avg 10 over a max of 8
                        // sets max to 13.
                        maxSpeed = avgSpeed + (avgSpeed * 0.3);
                    }
                    // Pace is in minutes per distance unit. Example: 12 per hour gives 5.0, which
                    // formatMinSec shows as "05:00".
                    currentPace = (currentSpeed == 0.0 ? 0.0 : 60 / currentSpeed);
                    avgPace = (avgSpeed == 0.0 ? 0.0 : 60 / avgSpeed);

                    // automatic pause detection
                    if (advancedPausedMeasureEnabled)
                    {
                        // count fixes at an unchanged position
                        if ((currentGpsLocation.getLatitude() == previousLocation.getLatitude())
                                && (currentGpsLocation.getLongitude() == previousLocation.getLongitude()))
                            stillCount++;
                        else
                            stillCount = 0;

                        // automatic duration pause detection
                        if (AppPreferences.getAutopauseMode(context).equals("ADVANCED"))
                        {
                            // stillCount counts consecutive locations with exactly equal
                            // coordinates. With a threshold of 3, the first two unchanged segments
                            // still count as active and the third onward as pause. Outside
                            // ADVANCED mode, active and pause time stay 0 and movingSpeed stays 0.
                            if (stillCount < stillThreshold) // moving
                                activeDuration += segmentDuration;
                            else
                                // still
                                pauseDuration += segmentDuration;

                            AppLogger.debug(tag, ">>> lastKmDuration: " + lastKmDuration + ", activeDuration: "
                                    + (activeDuration / 1000) + ", pauseDuration: " + (pauseDuration / 1000));

                            // calculate average speed while moving
                            movingSpeed = (activeDuration == 0 ? 0.0 : (totalDistance / activeDuration) * 1000 * 3600);
                            if (movingSpeed > maxSpeed)
                                maxSpeed = movingSpeed + (movingSpeed * 0.3);
                            pace = (movingSpeed == 0.0 ? 0.0 : 60 / movingSpeed);
                        }
                    }

                    // total D+ and D- calculation
                    if (altitudeMeasureDistance > altitudeMinStep)
                    {
                        // calculate ascent or descent
                        if (lastAltitude < currentGpsLocation.getAltitude())
                            ascent = ascent + (currentGpsLocation.getAltitude() - lastAltitude);
                        else
                            descent = descent + (lastAltitude - currentGpsLocation.getAltitude()); // not negative
                        // An equal altitude takes the descent branch and adds 0.
                        altitudeMeasureDistance = 0;
                        lastAltitude = currentGpsLocation.getAltitude();
                    }
                    // Added after the check, so this segment counts toward the next comparison,
                    // not the current one.
                    altitudeMeasureDistance += segmentDistance;
                    AppLogger.debug(tag, "altitudeMeasureDist: " + altitudeMeasureDistance + ", altitudeAsc: " + ascent
                            + ", altitudeDesc: " + descent);

                }
                else
                {
                    // Only the very first location sets startTime and seeds lastAltitude. A
                    // location without altitude seeds 0.0.
                    startTime = currentGpsLocation.getTime();
                    lastAltitude = currentGpsLocation.getAltitude(); // initial D+ and D- calculation
                }

                // track marker calculation
                double newDistance = totalDistance;
                int trackmarkerIntDistance = (int) newDistance;
                // Markers appear only when the integer distance equals the next index, which
                // starts at 1 and grows by one per marker.
                if (trackmarkerIntDistance == nextSectionIndex)
                {
                    // average speed between the last two markers
                    Double trackMarkerSpeed = (newDistance - lastSectionDistance) / (savedTime - lastSectionTime) * 1000 * 3600;

                    Log.d(tag, "distance: " + newDistance + ", lastSectionTrackMarkerDistance: " + nextSectionIndex
                            + ", avgSpeed: " + trackMarkerSpeed);

                    // add a new track maker
                    String trackMarkerSpeedText = String.valueOf(oneDecimalFormat.format(trackMarkerSpeed));
                    // The label is the whole distance unit. Both durations are given in seconds to
                    // formatDuration.
                    Waypoint trackMarker = new Waypoint(String.valueOf(trackmarkerIntDistance), trackMarkerSpeedText,
                            TimeFormatter.formatDuration((savedTime - lastSectionTime) / 1000, false, true),
                            TimeFormatter.formatDuration(totalDuration / 1000, false, true),
                            new LatLng(currentGpsLocation.getLatitude(), currentGpsLocation.getLongitude()), trackMarkerSpeed);
                    sections.add(trackMarker);

                    nextSectionIndex++;
                    // The next section is measured from this location's time and distance.
                    lastSectionTime = savedTime;
                    lastSectionDistance = newDistance;

                    // beep on every kilometer if enabled
                    if (AppPreferences.isSignalOnEveryKm(context))
                    {
                        ToneGenerator.playTone(0.3f);
                    }
                }

                // completeDuration uses location times, while totalDuration sums segment
                // durations, which may come from timeBetweenFixes. The two can differ.
                lastTime = currentGpsLocation.getTime(); // time reference at the end of the method 
                completeDuration = lastTime - startTime;
                AppLogger.debug(tag, ">>> completeDuration: " + (completeDuration / 1000) + " - duration: "
                        + (totalDuration / 1000));

                // store a point only once per point count change to avoid duplicates
                if (lastPointCount != pointCount)
                {
                    double speed = currentSpeed;
                    double altitude = currentGpsLocation.getAltitude();

                    AppLogger.debug(tag, ">>>>>>>>>>>>>> addCurrentLocation <<<<<<<<<<<<<<");
                    WsGpsPoint gpsPoint = new WsGpsPoint();
                    gpsPoint.setDist(totalDistance);
                    gpsPoint.setSpd(speed);
                    gpsPoint.setAlt(altitude);
                    // A point records the cumulative distance, the smoothed currentSpeed and the
                    // raw altitude.
                    this.points.add(gpsPoint);

                    lastPointCount = pointCount;
                }

                // remember location
                previousLocation = currentGpsLocation;

                // calorie calculation (after average speed!)
                calories = CalorieCalculator.calculateCalories(trackCategory, totalDuration, avgSpeed);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the total duration in a representable format.
     * 
     * @return the total duration formatted as hh:mm:ss.
     */
    public final String getDurationText()
    {
        return TimeFormatter.formatDuration(totalDuration / 1000, false, true);
    }

    /**
     * Adds a speed sample and updates the current speed as the average of the recent samples
     * above the speed threshold.
     * 
     * @param savedSpeed the new speed sample
     */
    public final void addSpeedSample(Double savedSpeed)
    {
        // A null sample zeroes the speed but leaves the window unchanged.
        if (savedSpeed == null)
        {
            currentSpeed = 0.0;
            return;
        }

        // Smooth the speed (we keep the last three values!)
        speedWindow.add(savedSpeed);
        if (speedWindow.size() == 0)
            currentSpeed = 0.0;
        else if (speedWindow.size() == 1)
        {
            // A lone first sample is used as is, even at or below speedThreshold.
            currentSpeed = savedSpeed;
        }
        else
        {
            int cnt = 0;
            double speedSum = 0.0;
            Iterator it = speedWindow.iterator();
            while (it.hasNext())
            {
                double speed = (Double) it.next();
                // Only samples above speedThreshold enter the running mean. If none qualify, the
                // result is 0. Example: 4 and 6 give 4, then (6+4*1)/2 = 5.
                if (speed > speedThreshold)
                {
                    cnt++;
                    speedSum = (speed + speedSum * (cnt - 1)) / cnt;
                }
            }
            // Max. three speed samples
            if (speedWindow.size() > 2)
            {
                synchronized (speedWindow)
                {
                    speedWindow.poll();
                }
            }
            currentSpeed = speedSum;
        }
    }

    /**
     * Clears totals, sections and locations. The speed window, heart-rate figures, kilometer-lap
     * fields, steps, stored points and segment values keep their current values.
     */
    public final void reset()
    {

        // speed and pace management
        currentSpeed = 0.0;
        lastSpeed = 0.0;
        currentPace = 0.0;

        // counting fixes
        startTime = 0;
        lastTime = 0;
        fixCount = 0;

        // distances
        totalDistance = 0.0;

        // durations
        totalDuration = 0;
        activeDuration = 0;
        pauseDuration = 0;

        // distances and speed
        savedAvgSpeed = 0.0;
        maxSpeed = 0.0;
        avgSpeed = 0.0;
        movingSpeed = 0.0; // average speed when moving

        avgPace = 0.0;

        // altitude
        maxAltitude = 0.0;
        minAltitude = 999999.0;

        // track marker variables
        sections = new ArrayList<Waypoint>();
        nextSectionIndex = 1;
        lastSectionTime = -1;

        calories = 0;

        lastLocation = null;
        previousLocation = null;

        // distance and altitude management for total D+ calculation
        ascent = 0.0;
        descent = 0.0;
        altitudeMeasureDistance = 0.0; // start to calc distance for altitude measurement, when > altitudeMinStep restart to zero
        lastAltitude = 0.0;

    }

    /**
     * lastActiveSession must not be null. previousLocation is cleared, so the next location is
     * handled as a first one and replaces startTime with its own time. Sections and ascent/descent
     * start again from empty.
     */
    public final void restoreState(Session2 lastActiveSession)
    {
        AppLogger.debug(tag, "init(" + lastActiveSession.getId() + ")");

        // speed and pace management
        currentSpeed = 0.0;
        lastSpeed = 0.0;
        currentPace = 0.0;

        // counting fixes
        startTime = lastActiveSession.getStartTime();
        lastTime = 0;
        fixCount = lastActiveSession.getSampleCount().intValue();

        // distances
        totalDistance = lastActiveSession.getDistance();

        // durations
        totalDuration = lastActiveSession.getDuration();
        activeDuration = lastActiveSession.getActiveDuration();
        pauseDuration = lastActiveSession.getPauseDuration();

        // distances and speed
        savedAvgSpeed = lastActiveSession.getMaxSpeed();

        maxSpeed = lastActiveSession.getMaxSpeed();
        avgSpeed = lastActiveSession.getAverageSpeed();
        movingSpeed = lastActiveSession.getAverageActiveSpeed(); // average speed when moving

        // Pace is rebuilt from the restored average with the same 60/speed rule as updateStats.
        avgPace = (avgSpeed == 0.0 ? 0.0 : 60 / avgSpeed);

        // altitude
        maxAltitude = lastActiveSession.getMaxAltitude();
        minAltitude = lastActiveSession.getMinAltitude();

        // track marker variables
        sections = new ArrayList<Waypoint>();
        nextSectionIndex = 1;
        lastSectionTime = -1;

        calories = lastActiveSession.getCalories().intValue();


        lastLocation = null;
        previousLocation = null;

        // distance and altitude management for total D+ calculation
        ascent = 0.0;
        descent = 0.0;
        altitudeMeasureDistance = 0.0; // start to calc distance for altitude measurement, when > altitudeMinStep restart to zero
        lastAltitude = 0.0;
    }

    /**
     * Returns the average speed as plain value without any dimension.
     * 
     * @return the average speed.
     */
    public final String getAvgSpeedText()
    {
        return oneDecimalFormat.format(avgSpeed);
    }

    /**
     * Returns the maximum speed as plain value without any dimension.
     * 
     * @return the maximum speed recorded.
     */
    public final String getMaxSpeedText()
    {
        return oneDecimalFormat.format(maxSpeed);
    }

    /**
     * Returns the maximum altitude as plain value without any dimension.
     * 
     * @return the maximum altitude recorded.
     */
    public final String getMaxAltitudeText()
    {
        return oneDecimalFormat.format(maxAltitude);
    }

    /**
     * Returns the minimum altitude as plain value without any dimension.
     * 
     * @return the minimum altitude recorded.
     */
    public final String getMinAltitudeText()
    {
        return minAltitude == 999999 ? "-" : oneDecimalFormat.format(minAltitude);
    }

    /**
     * Returns the count of fixes received so far, or "0" if at most one fix
     * has been received.
     * 
     * @return the count of fixes.
     */
    public final String getFixCountText()
    {
        // Zero or one location shows as "0". Later values echo pointCount.
        return fixCount > 1 ? String.valueOf(fixCount) : "0";
    }

    /**
     * Returns the covered distance in a representable format.
     * 
     * @return the distance covered.
     */
    public final String getDistanceText()
    {
        // Exactly zero prints "0.00". Other values drop trailing zeros, so 1.5 prints "1.5".
        return totalDistance == 0 ? "0.00" : twoDecimalFormat.format(totalDistance);
    }

    /**
     * Returns the count of fixes received so far.
     * 
     * @return the count of fixes.
     */
    public final int getFixCount()
    {
        return fixCount;
    }

    /**
     * Returns the covered distance.
     * 
     * @return the distance covered.
     */
    public final double getTotalDistance()
    {
        return totalDistance;
    }

    /**
     * Returns the total elapsed time.
     * 
     * @return the total elapsed time in milliseconds.
     */
    public final long getTotalDuration()
    {
        return totalDuration;
    }

    /**
     * Returns the average speed.
     * 
     * @return the average speed.
     */
    public final double getAvgSpeed()
    {
        return avgSpeed;
    }

    public final double getMovingSpeed()
    {
        return movingSpeed;
    }

    /**
     * Returns the maximum altitude.
     * 
     * @return the maximum altitude measured so far.
     */
    public final double getMaxAltitude()
    {
        return this.maxAltitude;
    }

    /**
     * Returns the minimum altitude.
     * 
     * @return the minimum altitude measured so far.
     */
    public final double getMinAltitude()
    {
        return this.minAltitude;
    }

    /**
     * Returns the current speed as a string value.
     * 
     * @return the current speed.
     */
    public final String getCurrentSpeedText()
    {
        // Above the threshold, 1.0 is added before rounding to a whole number. Example: 7.4 prints
        // "8", while 1.6 prints "2".
        return currentSpeed <= speedThreshold ? integerFormat.format(currentSpeed)
                : integerFormat.format(currentSpeed + 1.0);
    }

    /**
     * Returns the average pace since the beginning.
     * 
     * @return the avg pace.
     */
    public final String getAvgPaceText()
    {
        return TimeFormatter.formatMinSec((float) avgPace);
    }

    /**
     * Returns the current pace.
     * 
     * @return the current pace.
     */
    public final String getCurrentPaceText()
    {
        return TimeFormatter.formatMinSec((float) currentPace);
    }

    /**
     * Returns the current altitude as a string value.
     * 
     * @return the current altitude.
     */
    public final String getAltitudeText()
    {
        return lastLocation != null ? oneDecimalFormat.format(lastLocation.getAltitude()) : altitudeFallback;
    }

    /**
     * Returns the non-paused time.
     * 
     * @return the non-paused time.
     */
    public final long getActiveDuration()
    {
        return activeDuration;
    }

    /**
     * Returns the current latitude value.
     * 
     * @return the current latitude value.
     */
    public final String getLatitudeText()
    {
        return lastLocation != null ? gpsCoordFormat.format(lastLocation.getLatitude()) : latitudeFallback;
    }

    /**
     * Returns the current longitude value.
     * 
     * @return the current longitude value.
     */
    public final String getLongitudeText()
    {
        return lastLocation != null ? gpsCoordFormat.format(lastLocation.getLongitude()) : longitudeFallback;
    }

    /**
     * Returns the current bearing value.
     * 
     * @return the current bearing value.
     */
    public final String getBearingText()
    {
        return lastLocation != null ? oneDecimalFormat.format(lastLocation.getBearing()) : bearingFallback;
    }

    /**
     * Returns the live list, so callers see markers added later and any change they make is kept.
     */
    public final ArrayList<Waypoint> getSections()
    {
        return this.sections;
    }

    /**
     * @return the formatted activeDuration in a representable format.
     */
    public final String getActiveDurationText()
    {
        return (activeDuration > 0 ? TimeFormatter.formatDuration(activeDuration / 1000, false, true)
                : "00:00:00");
    }

    /**
     * @return the formatted pauseDuration in a representable format.
     */
    public final String getPauseDurationText()
    {
        return (pauseDuration > 0 ? TimeFormatter.formatDuration(pauseDuration / 1000, false, true)
                : "00:00:00");
    }

    /**
     * @return the formatted movingSpeed in a representable format.
     */
    public final String getMovingSpeedText()
    {
        return (movingSpeed > 0.0 ? oneDecimalFormat.format(movingSpeed) : "-");

    }

    public final long getCompleteDuration()
    {
        return completeDuration;
    }

    /**
     * @return the run pause duration time
     */
    public final long getPauseDuration()
    {
        return pauseDuration;
    }

    /**
     * @return last distance diff
     */
    public final double getSegmentDistance()
    {
        return segmentDistance;
    }

    /**
     * @return current pace in a representable format.
     */
    public final String getPaceText()
    {
        // Stays "--:--" until movingSpeed has been computed, which needs ADVANCED autopause.
        return pace > 0 ? TimeFormatter.formatMinSec((float) pace) : "--:--";
    }

    public final double getPace()
    {
        return pace;
    }

    /**
     * @return the current speed
     */
    public final double getCurrentSpeed()
    {
        return currentSpeed;
    }

    /**
     * @return the max speed
     */
    public final double getMaxSpeed()
    {
        return maxSpeed;
    }

    /**
     * @return the calorie calculator value as text, or "-" if not positive
     */
    public final String getCaloriesText()
    {
        return calories > 0 ? String.valueOf(calories) : "-";
    }

    /**
     * @return the calorie calculator value
     */
    public final int getCalories()
    {
        return this.calories;
    }

    /**
     * @return the duration of the last kilometer in a representable format.
     */
    public final String getLastKmDurationText()
    {
        // Drops the leading "hh:" to leave "mm:ss". Example: "00:04:12" becomes "04:12". This
        // assumes two-digit hours.
        return TimeFormatter.formatDuration(lastKmDuration / 1000, false, true).substring(3);
    }

    /**
     * @return the steps counted
     */
    public final int getSteps()
    {
        return this.steps;
    }

    /**
     * @return the steps counted in String format
     */
    public final String getStepsText()
    {
        return String.valueOf(steps);
    }

    public final int getHeartRate()
    {
        return heartRate;
    }

    public final void setHeartRate(int heartRate)
    {
        this.heartRate = heartRate;
    }

    /**
     * Zero prints "-". Negative values print their magnitude with a trailing "*". Example: -4
     * prints "4*".
     */
    public final String getHeartRateText()
    {
        // manage negative value
        if (heartRate == 0)
            return "-";
        else if (heartRate < 0)
            return String.valueOf(Math.abs(heartRate)) + "*";
        else
            return String.valueOf(heartRate);
    }

    /**
     * @return the minHeartRate
     */
    public final int getMinHeartRate()
    {
        return minHeartRate;
    }

    /**
     * @return the maxHeartRate
     */
    public final int getMaxHeartRate()
    {
        return maxHeartRate;
    }

    /**
     * @return the avgHeartRate
     */
    public final int getAvgHeartRate()
    {
        return avgHeartRate;
    }

}

/*
 * Screens raw GPS fixes before they are recorded. filter first drops fixes that come too soon
 * after the last timestamp, then fixes whose speed (from GeoDistance.toKmh) exceeds maxSpeed or,
 * for most activities, whose altitude is over 3000. The remaining fix goes to selectBestLocation,
 * which, when GPS filtering is on, buffers inaccurate fixes and later returns the most accurate
 * one. Altitudes that jump away from the recent average are stripped rather than rejected. The
 * buffer, the altitude history and the timestamp persist between calls, so one instance should be
 * fed the fixes of one track in order.
 */
package pl.cyvorio.android.tracking;

import android.content.Context;
import android.location.Location;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.model.NamedRef;

public final class LocationFilter {

    private Context context;    
    private NamedRef selectedActivity;

    private Queue<Double> altitudeHistory;
    private Vector<Location> recentLocations;
    /**
     * Time in ms of the last fix that passed the timing check, even if that fix was then rejected
     * for speed or altitude.
     */
    private long lastUpdateTime;    
    /**
     * Read once in the constructor, so a later preference change only affects new instances.
     */
    private Integer minAccuracy;
    private double maxSpeed = 1200d;
    private static final Integer MIN_LOCATIONS = 3;

    protected final String tag = "LocationFilter";

    public LocationFilter(Context context, NamedRef selectedActivity) {      
        this.context = context;
        this.selectedActivity = selectedActivity;        
        
        this.recentLocations = new Vector<Location>();      
        this.altitudeHistory = new LinkedList<Double>();
        this.lastUpdateTime = 0;

        this.minAccuracy = PreferencesApplicationActivity.getGpsFilteringMinAccuracy(context);
    }
    
    public final Location filter(Location newFix, Location lastFix, long updateMinTime) {
    	if (newFix != null) {
    		long delay = 0;
            // delay is updateMinTime less 300 ms. With 1000 it is 700, so a fix stamped 500 ms
            // after lastUpdateTime is dropped; a value of 300 or less never drops anything here.
            if (updateMinTime > 1) {
                delay = updateMinTime - 300;
            }
            try {
                if (Math.abs(Long.valueOf(newFix.getTime()) - lastUpdateTime) < delay) {
                    AppLogger.debug(tag,"zbyt mala roznica pomiedzy odswiezeniami pozycji: "
                            + (Long.valueOf(newFix.getTime()) - lastUpdateTime) + " < " + delay);
                    return null;
                }
                lastUpdateTime = Long.valueOf(newFix.getTime());
            } catch (Exception ex) {
                ex.printStackTrace();
                // On failure the fix is returned unfiltered, skipping every later check.
                return newFix;
            }
    	}

        try {
            if ((newFix != null) && (lastFix != null)) {
                double duration = (newFix.getTime() - lastFix.getTime()) / 1000d;
                float distance = newFix.distanceTo(lastFix);
                // Speed and altitude are only checked when selectedActivity is set, and the
                // altitude limit is skipped for the activity named "samolot".
                double speed = GeoDistance.toKmh(distance / duration);

                // reject fixes implying an impossible speed or altitude
                if ((selectedActivity != null) && ((speed > maxSpeed) || (!selectedActivity.getName().equals("samolot") &&
                		(newFix.getAltitude() > 3000d)))) {
                    AppLogger.debug(tag, "selectedActivity: " + selectedActivity.getName());
                    AppLogger.debug(tag,"predkosc z kosmosu: " + speed + " lub wysokosc z kosmosu: " +
                            newFix.getAltitude());
                    return null;
                }
            }

            Location location = selectBestLocation(newFix);
            newFix = location;
            
            if ((location != null) && (location.hasAltitude()) &&
                    (!isAltitudeStable(location.getAltitude()))) {
                AppLogger.debug(tag, "zbyt duza roznica wysokosci miedzy punktami...");
                location.removeAltitude();
            }

            // The buffer is emptied after every non-null result, so it only ever holds the run of
            // inaccurate fixes since the last fix that was returned.
            if (location != null) {
            	recentLocations.clear();
            }            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newFix;
    }    
    
    /**
     * Keeps the last three altitudes, this one included, and calls it stable when it lies within
     * 150 of their mean. After 100 and 110, an altitude of 500 gives a mean of 236.7 and a gap of
     * 263.3, so it is stripped, though it stays in the history.
     */
    private boolean isAltitudeStable(double altitude) {
        this.altitudeHistory.add(altitude);
        if (this.altitudeHistory.size() > 3)
            this.altitudeHistory.poll();

        double total = 0.0D;
        int count = 0;
        Iterator it = this.altitudeHistory.iterator();
        while (it.hasNext()) {
            Double hist = (Double)it.next();
            total += hist;
            count++;
        }
        double averageAltitude = total / count;

        return 150.0D > Math.abs(altitude - averageAltitude);
    }

    /**
     * Fixes below 15000 altitude are buffered, but any fix can still be returned. With filtering
     * on, a fix within minAccuracy is returned directly, and a less accurate one gives null until
     * MIN_LOCATIONS are buffered. After that it returns the buffered fix with the smallest
     * accuracy, starting from the newest. For example, with minAccuracy 50, accuracies 80, 60 and
     * 90 return null, null and then the 60 fix.
     */
    private Location selectBestLocation(Location loc) {
    	if (loc.getAltitude() < 15000d) {
    		recentLocations.add(loc);
    	} else {
    		AppLogger.debug(tag, "=== location.getAltitude() > 15000");
    	}
        if (PreferencesApplicationActivity.isGpsFiltering(context)) {
            if (loc.getAccuracy() > minAccuracy.intValue()) {
                AppLogger.debug(tag, "=== lokalizacje: " + recentLocations.size());
                if (recentLocations.size() >= MIN_LOCATIONS) {
                    Location best = recentLocations.lastElement();
                    int i = 1;
                    for (Location location : recentLocations) {
                        if ((location.hasAccuracy()) && (best.hasAccuracy()) && (location.getAccuracy() < best.getAccuracy())) {
                            AppLogger.debug(tag, "=== " + i + " - if(loc.hasAccuracy() && best.hasAccuracy() && loc.getAccuracy() < best.getAccuracy())");
                            best = location;
                        } else if ((location.hasAccuracy()) && (!best.hasAccuracy()) ) {
                            AppLogger.debug(tag, "=== " + i + " - if(loc.hasAccuracy() && !best.hasAccuracy())");
                            best = location;
                        }
                        i++;
                    }
                    synchronized (this.recentLocations) {
                        recentLocations.clear();
                    }
                    return best;
                }
                return null;
            }
            return loc;
        }

        return loc;
    }
    
}

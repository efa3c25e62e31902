/*
 * Wraps Google Analytics in a lazily created singleton that sends events and reports activity
 * starts and stops. sendEvent builds a fresh tracker for each event, while the two report methods
 * go straight to the shared GoogleAnalytics instance for the stored context.
 */
package pl.cyvorio.android.helper;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public final class AnalyticsTracker {

    private Context context;

    private static AnalyticsTracker instance;

    private AnalyticsTracker(Context context) {
        this.context = context;
    }

    /**
     * The first context passed is kept for the life of the instance; contexts given on later calls
     * are ignored.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if(instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Each call turns on verbose logging and advertising-id collection before returning a newly
     * created tracker.
     */
    private synchronized Tracker createTracker() {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

            Tracker tracker = analytics.newTracker("UA-00000000-0");
            tracker.enableAdvertisingIdCollection(true);
            return tracker;
    }

    /**
     * A null value becomes 1. The category argument is sent as the event action, the label is
     * always "event", and the screen name is set on the tracker before the hit is sent.
     */
    public final void sendEvent(String category, String screenName, Long value){
        if(value == null){
            value = 1L;
        }

        Tracker tracker = createTracker();
        tracker.setScreenName(screenName);

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setAction(category)
                .setLabel("event")
                .setValue(value);

        tracker.send(eventBuilder.build());
    }

    public final void reportStart(Activity activity){
        GoogleAnalytics.getInstance(context).reportActivityStart(activity);
    }

    public final void reportStop(Activity activity){
        GoogleAnalytics.getInstance(context).reportActivityStop(activity);
    }
}

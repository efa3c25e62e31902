/*
 * Decides on each call whether the recording in progress gets a spoken progress update, and queues
 * the enabled parts with a Polish voice announcer. It reads the track from WorkoutSharedData and
 * the intervals and contents from preferences. The time and distance of the last update live in
 * static fields shared across calls, so reset is needed before a new recording. Time-based and
 * distance-based updates are checked independently.
 */
package pl.cyvorio.android.activity.recording;

import android.app.Activity;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.speech.Announcer;
import pl.cyvorio.android.speech.PolishVoiceAnnouncer;

public class TrackStatsStore {

    private static final String logTag = TrackStatsStore.class.getSimpleName();
    private static boolean speakEnabled;
    /**
     * Track time in seconds at the last time-based update; set to the exact current time, so the
     * next one is due a full interval later.
     */
    private static long lastSpeakTime = 0;
    /**
     * Distance at the last distance-based update, in the same scaled units as currentDistance and
     * kept at a multiple of the interval.
     */
    private static int lastSpeakDistance = 0;

    public static void announce(Activity activity) {

        try {
            speakEnabled = AppPreferences.isSpeechEnabled(activity);

            // With an interval below 1, both values are scaled by 10 and truncated: interval 0.5
            // and distance 1.27 give 5 and 12. From 1 up, whole units are used, so 2.0 and 5.7
            // give 2 and 5. An interval below 0.1 truncates to 0 and turns distance updates off.
            int currentDistance = (int) (WorkoutSharedData.track.getTotalDistance() * 10),
                    speachDistanceAnn = (int) (PreferencesApplicationActivity.getSpeachDistance(activity) * 10);

            if (PreferencesApplicationActivity.getSpeachDistance(activity) >= 1) {
                currentDistance = (int) (WorkoutSharedData.track.getTotalDistance()) * 1;
                speachDistanceAnn = PreferencesApplicationActivity.getSpeachDistance(activity).intValue();
            }

            AppLogger.debug(logTag, "currentDistance: " + currentDistance + ", speachDistanceInterval: " + speachDistanceAnn);

            // Minutes become seconds and are compared with the duration divided by 1000; an
            // interval of 0 turns time-based updates off.
            int speachTimeAnn = PreferencesApplicationActivity.getSpeachTime(activity) * 60,
                    currentTime = (int) WorkoutSharedData.track.getTotalDuration() / 1000;

            // announcement stats
            if (speakEnabled) {

                AppLogger.debug(logTag, "speachTimeInterval: " + speachTimeAnn);

                AppLogger.debug(logTag, "currentTime - lastSpeakTime: " + (currentTime - lastSpeakTime) + " -> speakStats: " + speakEnabled);
                AppLogger.debug(logTag, "currentDistance - lastSpeakDistance: " + (currentDistance - lastSpeakDistance) + " -> speakStats: " + speakEnabled);

                final Announcer announcer = new PolishVoiceAnnouncer(activity);

                if (speachTimeAnn > 0 && currentTime - lastSpeakTime >= speachTimeAnn) {

                    if (PreferencesApplicationActivity.isSpeachContentsDistance(activity)) {
                        announcer.announceDistance(WorkoutSharedData.track.getDistanceText());
                    }

                    if (PreferencesApplicationActivity.isSpeachContentsDuration(activity)) {
                        announcer.announceDuration(WorkoutSharedData.track.getDurationText());
                    }

                    if (PreferencesApplicationActivity.isSpeachContentsCurrentPace(activity)) {
                        announcer.announcePace(WorkoutSharedData.track.getCurrentPaceText());
                    }

                    if (PreferencesApplicationActivity.isSpeachContentsAveragePace(activity)) {
                        announcer.announceAveragePace(WorkoutSharedData.track.getAvgPaceText());
                    }

                    if (currentDistance > 0 && PreferencesApplicationActivity.isSpeachContentsLastKmPace(activity)) {
                        announcer.announceLastKmPace(WorkoutSharedData.track.getLastKmDurationText());
                    }

                    announcer.play();

                    lastSpeakTime = currentTime;

                }

                if (speachDistanceAnn > 0 && currentDistance - lastSpeakDistance >= speachDistanceAnn) {

                    if (PreferencesApplicationActivity.isSpeachContentsDistance(activity)) {
                        announcer.announceDistance(WorkoutSharedData.track.getDistanceText());
                    }

                    if (PreferencesApplicationActivity.isSpeachContentsDuration(activity)) {
                        announcer.announceDuration(WorkoutSharedData.track.getDurationText());
                    }

                    if (PreferencesApplicationActivity.isSpeachContentsCurrentPace(activity)) {
                        announcer.announcePace(WorkoutSharedData.track.getCurrentPaceText());
                    }

                    if (PreferencesApplicationActivity.isSpeachContentsAveragePace(activity)) {
                        announcer.announceAveragePace(WorkoutSharedData.track.getAvgPaceText());
                    }

                    if (currentDistance > 0 && PreferencesApplicationActivity.isSpeachContentsLastKmPace(activity)) {
                        announcer.announceLastKmPace(WorkoutSharedData.track.getLastKmDurationText());
                    }

                    announcer.play();

                    // round down to the last passed interval
                    lastSpeakDistance = speachDistanceAnn * (currentDistance / speachDistanceAnn);

                }

                AppLogger.debug(logTag, "lastSayDistance: " + lastSpeakDistance);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without this, markers left at 50 would keep a new track at 5 silent until it passed 55.
     */
    public static void reset() {
        lastSpeakTime = 0;
        lastSpeakDistance = 0;
    }
}

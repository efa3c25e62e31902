/*
 * Pauses or resumes the GPS logging service and the fragment's chronometers when an autopause
 * broadcast arrives. It acts only while recording, with autopause enabled and its mode set to
 * "SIMPLE". The "autopause" extra picks the action. A pause is ignored when the service is already
 * paused, and a resume is ignored when it is not paused. On pause, the elapsed time is taken from
 * a chronometer base and handed to the service before the chronometers stop, so the service keeps
 * the time reached so far.
 */
package pl.cyvorio.android.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.tracking.AppLogger;

final class AutoPauseReceiver extends BroadcastReceiver {
    final WorkoutActivityFragment fragment;

    AutoPauseReceiver(WorkoutActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String receivedData = intent.getStringExtra("autopause");
        AppLogger.debug(fragment.tag, "autopause reciver data: " + receivedData);

        if (fragment.app.getGpsLoggingService().isRecording() && AppPreferences.isAutopause(fragment.activity) && AppPreferences.getAutopauseMode(fragment.activity).equals("SIMPLE")) {
            // Only the exact strings "pause" and "resume" do anything; any other value falls
            // through both branches.
            if (receivedData.equals("pause") && !fragment.app.getGpsLoggingService().isPaused()) {
                AppLogger.debug(fragment.tag, "autopause - pauza");
                fragment.app.getGpsLoggingService().pauseTrack(true);
                // The base comes from the first non-null chronometer, in the order of boxes 1, 5,
                // 13, 15, and stays 0 if none exists.
                long base = 0;
                if (fragment.recordingTimers.chronoBox1 != null) {
                    base = fragment.recordingTimers.chronoBox1.getBase();
                } else if (fragment.recordingTimers.chronoBox5 != null) {
                    base = fragment.recordingTimers.chronoBox5.getBase();
                } else if (fragment.recordingTimers.chronoBox13 != null) {
                    base = fragment.recordingTimers.chronoBox13.getBase();
                } else if (fragment.recordingTimers.chronoBox15 != null) {
                    base = fragment.recordingTimers.chronoBox15.getBase();
                }

                // Chronometer bases use the elapsedRealtime clock, so base minus now is the shown
                // elapsed time negated; for example, base 10000 at now 70000 stores -60000.
                fragment.app.getGpsLoggingService().setElapsedTime(base - SystemClock.elapsedRealtime());
                fragment.recordingTimers.stopChronometers();
            } else if (receivedData.equals("resume") && fragment.app.getGpsLoggingService().isPaused()) {
                AppLogger.debug(fragment.tag, "autopause - wznowienie");
                fragment.app.getGpsLoggingService().resumeTrack(true);
                // The chronometers are resumed only after the service itself has resumed,
                // mirroring the pause order.
                fragment.recordingTimers.resumeChronometers();
            }
        }
    }
}

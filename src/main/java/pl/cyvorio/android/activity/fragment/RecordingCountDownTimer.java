/*
 * Counts down a delayed start or resume in one-second ticks and shows the remaining seconds on the
 * button passed to setButton. When the preference is on, it beeps in the last seconds. On finish,
 * it starts or resumes recording depending on the constructor flag and plays a louder tone. It
 * then resets the start view if the fragment was stopped in the meantime.
 */
package pl.cyvorio.android.activity.fragment;

import android.os.CountDownTimer;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.tracking.ToneGenerator;

public final class RecordingCountDownTimer extends CountDownTimer {

    private boolean autoStart = false;
    private CardViewButton button;
    final WorkoutActivityFragment fragment;

    public RecordingCountDownTimer(WorkoutActivityFragment fragment, long millisInFuture, boolean wznowienie) {
        super(millisInFuture, 1000);
        this.fragment = fragment;
        // True makes onFinish resume the paused recording instead of starting a new one.
        autoStart = wznowienie;
    }

    @Override
    public void onFinish() {
        if (!autoStart) {
            fragment.startRecording();
        } else {
            fragment.resumeRecording();
        }

        if (AppPreferences.isDelayedStartSpeakLastSec(fragment.activity)) {
            ToneGenerator.playTone(0.8f);
        }
        if (fragment.stopped) {
            fragment.resetToStartView();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 4999 ms shows "4s". The same value drives the beep: 5999
        // ms gives 5 and already beeps.
        String text = String.valueOf(millisUntilFinished / 1000);
        button.setLabel(text + "s");

        if (AppPreferences.isDelayedStartSpeakLastSec(fragment.activity)) {
            if (millisUntilFinished / 1000 <= 5) {
                ToneGenerator.playTone(0.3f);
            }
        }
    }

    /**
     * This must be called before the timer starts, since onTick writes to the button without a
     * null check.
     */
    public final void setButton(CardViewButton button) {
        this.button = button;
    }
}

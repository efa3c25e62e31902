/*
 * Audio focus listener that TextToSpeechHelper registers while an utterance plays. It stops the
 * helper's engine when focus is lost, whether permanently or for a short time, and only logs gain
 * and duck events.
 */
package pl.cyvorio.android.singleton;

import android.media.AudioManager;

import pl.cyvorio.android.tracking.AppLogger;

final class TtsAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Set by TextToSpeechHelper's constructor; the loss cases read helper.tts, so the helper and
	 * its engine must exist when focus changes.
	 */
	TextToSpeechHelper helper;
	
	@Override
	public final void onAudioFocusChange(int focusChange) {
		AppLogger.debug("TextToSpeechHelper", "tts focusChange: " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                AppLogger.debug("TextToSpeechHelper", "tts AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                AppLogger.debug("TextToSpeechHelper", "tts AUDIOFOCUS_LOSS");
                // Stop playback
                helper.tts.stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                AppLogger.debug("TextToSpeechHelper", "tts AUDIOFOCUS_LOSS_TRANSIENT");
                // Stop playback
                helper.tts.stop();
                break;
            // Ducking is allowed, so speech keeps playing while the system may lower its volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                AppLogger.debug("TextToSpeechHelper", "tts AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            break;
        }
    }
}

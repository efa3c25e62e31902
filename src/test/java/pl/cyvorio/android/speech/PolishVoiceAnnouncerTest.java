/*
 * Tests that PolishVoiceAnnouncer speaks one Polish sentence per play through Robolectric's
 * TextToSpeech shadow. The first sentence is queued before the engine reports it is ready and must
 * still be spoken after init. spoken waits for the n-th utterance, so each assertion also shows
 * that earlier sentences were not spoken again.
 */
package pl.cyvorio.android.speech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.singleton.TextToSpeechHelper;

@RunWith(AppTestRunner.class)
public class PolishVoiceAnnouncerTest {

	/**
	 * Polls up to 100 times, idling the main looper and then sleeping 50 ms, so an utterance has
	 * about 5 s to appear. It returns the count-th spoken text (1-based) or null when none
	 * arrives.
	 */
	private static String spoken(int count) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (tts != null && shadowOf(tts).getSpokenTextList().size() >= count) {
				return shadowOf(tts).getSpokenTextList().get(count - 1);
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void eachPlaySpeaksOnlyItsOwnPolishSentence() throws Exception {
		// The shadow engine must report Polish as available for the announcer's locale.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("pl", "PL"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Announcer announcer = new PolishVoiceAnnouncer(activity);

		announcer.announceDistance("5.01");
		announcer.play();
		// the engine reports it is ready
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("dystans. pięć zero jeden kilometra . ", spoken(1));

		announcer.announceDuration("1:02:03");
		announcer.play();
		// The second utterance is only the new sentence; a repeat of the distance would make
		// spoken(2) return the wrong text.
		assertEquals("czas trwania. jedna godzina dwie minuty trzy sekundy . ", spoken(2));
		announcer.announceDuration("19:59");
		announcer.play();
		assertEquals("czas trwania. dziewietnaście minut pięćdziesiąt dziewięć sekund . ", spoken(3));
		// Shuts down the helper's engine, which getInstance shares per context.
		TextToSpeechHelper.getInstance(activity).shutdown();
	}
}

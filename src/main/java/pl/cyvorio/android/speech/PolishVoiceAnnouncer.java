/*
 * Builds Polish spoken announcements of workout distance, duration and pace as a list of text
 * fragments and hands them to the text-to-speech helper in one go. Each announce method appends a
 * heading phrase and the value spelled out word by word, with masculine or feminine numerals and
 * the right plural of the unit. Fragments pile up across announcements until play or playQueued
 * joins them, sends them with an optional Handler and empties the list, so callers announce first
 * and play afterwards.
 */
package pl.cyvorio.android.speech;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import pl.cyvorio.android.singleton.TextToSpeechHelper;
import pl.cyvorio.android.tracking.AppLogger;

public class PolishVoiceAnnouncer implements Announcer {

	public static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	/**
	 * Indexed directly by values 0 to 19; used for distances and for 3 to 19 in time values.
	 */
	private static String[] numbersUnder20 = { "zero ", "jeden ", "dwa ",
			"trzy ", "cztery ", "pi\u0119\u0107 ", "sze\u015b\u0107 ", "siedem ", "osiem ",
			"dziewi\u0119\u0107 ", "dziesi\u0119\u0107 ", "jedena\u015bcie ", "dwana\u015bcie ", "trzyna\u015bcie ",
			"czterna\u015bcie ", "pietna\u015bcie ", "szesna\u015bcie ", "siedemna\u015bcie ",
			"osiemna\u015bcie ", "dziewietna\u015bcie " };

	/**
	 * Only indices 0 to 2 are read, giving forms such as jedna minuta or dwie sekundy.
	 */
	private static String[] feminineNumbers = { "zero ", "jedna ", "dwie ",
			"trzy ", "cztery ", "pi\u0119\u0107 ", "sze\u015b\u0107 ", "siedem ", "osiem ",
			"dziewiec " };

	private static String[] numbersUnder10 = { "zero ", "jeden ", "dwie ",
			"trzy ", "cztery ", "pi\u0119\u0107 ", "sze\u015b\u0107 ", "siedem ", "osiem ",
			"dziewi\u0119\u0107 " };

	/**
	 * Indexed by the tens digit minus one, so 3 picks trzydzieści.
	 */
	private static String[] tensWords = { "dziesi\u0119\u0107 ", "dwadzie\u015bcia ",
			"trzydzie\u015bci ", "czterdzie\u015bci ", "pi\u0119\u0107dziesi\u0105t ",
			"sze\u015b\u0107dziesi\u0105t ", "siedemdziesi\u0105t ", "osiemdziesi\u0105t ",
			"dziewi\u0119\u0107dziesi\u0105t " };

	/**
	 * Unit forms are ordered singular, form for 2 to 4, and form for everything else.
	 */
	private static String[] hourWords = { "godzina ", "godziny ", "godzin " };

	private static String[] minuteWords = { "minuta ", "minuty ", "minut " };

	private static String[] secondWords = { "sekunda ", "sekundy ", "sekund " };

	private static String[] kilometerWords = { "kilometr ", "kilometry ",
			"kilometr\u00f3w " };

	private Activity activity;
	protected final String tag = PolishVoiceAnnouncer.class.getSimpleName();

	public PolishVoiceAnnouncer(Activity activity) {
		this.activity = activity;
		soundQueue = new ArrayList<String>();
		queueIndex = 0;
	}

	/**
	 * Fragments wait here until playQueued; queueIndex is only its loop counter.
	 */
	private List<String> soundQueue;
	private int queueIndex;

	@Override
	public final void announceDistance(String distance) {
		enqueue("dystans. ");
		// Commas and dots both become a colon, so "3,25" and "3.25" split alike into "3" and "25"
		// and are read as trzy dwadzieścia pięć, followed by kilometra.
		distance = distance.replace(",", ":");
		distance = distance.replace(".", ":");

		if (distance.contains(":")) {
			String[] tab = distance.split(":");
			speakDistanceValue(tab[0], false);
			speakDistanceValue(tab[1], false);
			enqueue("kilometra ");
		} else {
			speakDistanceValue(distance, true);
		}
		enqueue(". ");
	}

	@Override
	public final void announceDuration(String duration) {

		enqueue("czas trwania. ");
		speakTime(duration);
	}

	@Override
	public final void announcePace(String pace) {

		enqueue("aktualne tempo. ");
		speakTime(pace);
	}

	@Override
	public final void announceAveragePace(String averagePace) {

		enqueue("\u015brednie tempo. ");
		speakTime(averagePace);
	}

	@Override
	public final void announceLastKmPace(String averagePace) {

		enqueue("tempo ostatniego kilometra. ");
		speakTime(averagePace);
	}

	@Override
	public final void play() {

		playQueued(null);
	}

	@Override
	public final void playQueued(Handler handler) {
		String fullMessage = "";
		// Joining into one string lets the engine speak the whole announcement as one utterance;
		// clearing afterwards keeps the next announcement from repeating it.
		for (queueIndex = 0; queueIndex < soundQueue.size(); queueIndex++) {
			fullMessage += soundQueue.get(queueIndex);
		}
		TextToSpeechHelper.getInstance(activity).sayText(fullMessage, handler);
		soundQueue.clear();
	}

	/**
	 * Accepts "h:m:s" or "m:s" with decimal parts, else Integer.valueOf throws; hours are spoken
	 * only when above zero, minutes and seconds always, so "1:05:30" gives jedna godzina pięć
	 * minut trzydzieści sekund.
	 */
	private void speakTime(String time) {

		String[] tab = time.split(":");

		Integer seconds, minutes, hours = null;
		if (tab.length == 3) {
			hours = Integer.valueOf(tab[0]);
			minutes = Integer.valueOf(tab[1]);
			seconds = Integer.valueOf(tab[2]);
		} else {
			minutes = Integer.valueOf(tab[0]);
			seconds = Integer.valueOf(tab[1]);
		}

		if (hours != null && hours > 0) {
			speakTimeUnit(1, hours);
		}

		speakTimeUnit(2, minutes);
		speakTimeUnit(3, seconds);
		enqueue(". ");
	}

	/**
	 * Type 1 is hours, 2 minutes, 3 seconds; other types add nothing.
	 */
	private void speakTimeUnit(int type, int value) {
		switch (type) {
		case 1:
			speakNumber(hourWords, value);
			break;
		case 2:
			speakNumber(minuteWords, value);
			break;
		case 3:
			speakNumber(secondWords, value);
			break;
		default:
			break;
		}
	}

	private void speakNumber(String[] wordType, int value) {

		Integer i = value;

		if (i == 0) {
			enqueue(feminineNumbers[0]);
		} else if (i == 1 || i == 2) {
			enqueue(feminineNumbers[i]);
		} else if (i >= 3 && i <= 19) {
			enqueue(numbersUnder20[i]);
		} else {
			// From 20 up, the first digit picks the tens word and a non-zero second digit adds a
			// unit word: 35 gives trzydzieści pięć.
			String num = i.toString();
			if (num.length() > 1) {
				int firstDigit = Integer.valueOf(num.substring(0, 1));
				firstDigit--;
				int secondDigit = Integer.valueOf(num.substring(1, 2));
				enqueue(tensWords[firstDigit]);
				if (secondDigit > 0) {
					enqueue(numbersUnder10[secondDigit]);
				}
			} else {
				enqueue(tensWords[Integer.valueOf(num)]);
			}
		}

		// Polish plural: singular for 1, paucal for 2-4 (and x2-x4), genitive otherwise
		if (value >= 2 && value <= 4 || value == 22 || value == 32
				|| value == 42 || value == 52 || value == 23 || value == 33
				|| value == 43 || value == 53 || value == 24 || value == 34
				|| value == 44 || value == 54) {
			enqueue(wordType[1]);
		} else if (value == 0 || value >= 5) {
			// Values 12 to 14 land here because they are at least 5, so 12 gives dwanaście minut.
			enqueue(wordType[2]);
		} else if (value == 1) {
			enqueue(wordType[0]);
		}
	}

	private void speakDistanceValue(String distance, boolean addKilometers) {

		AppLogger.debug(tag, "playDistanceValue: " + distance);

		int i = Integer.valueOf(distance);
		// Two-character values 01–09 are fraction digits with a leading zero, so zero is spoken
		// first: "05" gives zero, pięć.
		if (i >= 1 && i <= 9 && distance.length() == 2) {
			enqueue(numbersUnder20[0]);
			enqueue(numbersUnder20[i]);
		} else if (i >= 0 && i <= 19) {
			enqueue(numbersUnder20[i]);
		} else {
			// Only the first two characters are read, as tens and units: "47" gives czterdzieści
			// siedem.
			if (distance.length() > 1) {
				int firstDigit = Integer.valueOf(distance.substring(0, 1));
				firstDigit--;
				int secondDigit = Integer.valueOf(distance.substring(1, 2));
				enqueue(tensWords[firstDigit]);
				if (secondDigit > 0) {
					enqueue(numbersUnder20[secondDigit]);
				}
			} else {
				enqueue(tensWords[i]);
			}
		}

		int distanceNumber = Integer.valueOf(distance);
		// The unit is added only for whole distances; 1 gives kilometr, 2 to 4 kilometry, 0 and 5
		// up kilometrów.
		if (addKilometers) {
			if (distanceNumber >= 2 && distanceNumber <= 4) {
				enqueue(kilometerWords[1]);
			} else if (distanceNumber == 0 || distanceNumber >= 5) {
				enqueue(kilometerWords[2]);
			} else if (distanceNumber == 1) {
				enqueue(kilometerWords[0]);
			}
		}
	}

	private void enqueue(String file) {

		soundQueue.add(file);
		AppLogger.debug(tag, "soundQueue: " + soundQueue.size() + " += " + file);
	}
}

/*
 * Sends debug and error messages to Android's log and, when fileLogging is on, also appends them
 * to log.txt in external storage.
 */
package pl.cyvorio.android.tracking;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Global application logger class
 * 
 * 
 */
public final class AppLogger {

	/**
	 * Starts false and nothing in this class changes it, so by default messages go only to Log.
	 */
	private static boolean fileLogging = false;

	public static void debug(final String tag, final String msg) {

		if (fileLogging) {

			writeToFile("D", tag, msg);
		}

		Log.d(tag, msg);
	}

	public static void error(final String tag, final String msg) {

		if (fileLogging) {

			writeToFile("E", tag, msg);
		}

		Log.e(tag, msg);
	}

	private static void writeToFile(final String logSeverity,
	final String tag, final String msg) {

		// Built on every call; each message opens, appends to and closes the file, and append mode
		// keeps earlier lines.
		File logFile = new File(Environment.getExternalStorageDirectory()
				+ "/" + "log.txt");

		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile,
					true));

			// Each line holds the date, severity, tag and message, for example "<date> [D] [Tag]
			// text".
			buf.append(new Date() + " [" + logSeverity + "]" + " [" + tag
					+ "] " + msg);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			// A failed write is only printed, so the Log call in debug or error still runs.
			e.printStackTrace();
		}
	}

}
